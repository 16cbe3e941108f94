/*
 * Keeps an unfinished post draft: its text, the chosen media and a school value. After each change
 * made through its update and delete methods, it writes itself back through UserCache.THIS.
 * Assigning the public fields directly skips that write.
 */
package com.altavio.modules.pojo.cache;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedAddDraftsCache implements Serializable {
    public String text;
    public List<MediaBean> selectedMediaBeans;
    public String currentSchool;

    public FeedAddDraftsCache() {
    }

    /**
     * Creates the list on first use and copies the items in, so the caller's list object is not
     * kept; a null argument makes addAll throw after the clear.
     */
    public void updateSelectedMediaBean(List<MediaBean> selectedMediaBeans) {
        if (this.selectedMediaBeans == null) {
            this.selectedMediaBeans = new ArrayList<>();
        }
        this.selectedMediaBeans.clear();
        this.selectedMediaBeans.addAll(selectedMediaBeans);
        UserCache.THIS.updateFeedAddDraftsCache(this);
    }

    /**
     * Removes every item whose non-empty url equals bean.url, so duplicates all go; items without
     * a url stay. The cache write runs only when the list had items.
     */
    public void deleteSelectedMediaBean(MediaBean bean) {
        if (selectedMediaBeans != null && !selectedMediaBeans.isEmpty()){
            for(Iterator<MediaBean> iterator = selectedMediaBeans.iterator();iterator.hasNext();){
                MediaBean mediaBean = iterator.next();
                if (StringUtils.isNotEmpty(mediaBean.url) && mediaBean.url.equals(bean.url)){
                    iterator.remove();
                }
            }

            UserCache.THIS.updateFeedAddDraftsCache(this);
        }
    }

    public void updateText(String text) {
        this.text = text;
        UserCache.THIS.updateFeedAddDraftsCache(this);
    }
}
