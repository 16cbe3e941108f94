/*
 * Keeps an unfinished story draft made of text and chosen media. After each change made by its
 * update and delete methods, it saves itself through UserCache.THIS. Setting the public fields
 * directly does not save.
 */
package com.altavio.modules.pojo.cache;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoryAddDraftsCache implements Serializable {
    public String text;
    public List<MediaBean> selectedMediaBeans;

    public StoryAddDraftsCache() {
    }

    /**
     * Creates the list on first use, then clears it and copies the given items in; passing null
     * throws from addAll once the list is already cleared.
     */
    public void updateSelectedMediaBean(List<MediaBean> selectedMediaBeans) {
        if (this.selectedMediaBeans == null) {
            this.selectedMediaBeans = new ArrayList<>();
        }
        this.selectedMediaBeans.clear();
        this.selectedMediaBeans.addAll(selectedMediaBeans);
        UserCache.THIS.updateStoryAddDraftsCache(this);
    }

    /**
     * Drops every entry whose non-empty url matches bean.url, including repeats; entries with no
     * url are kept. Nothing is saved when the list is null or empty.
     */
    public void deleteSelectedMediaBean(MediaBean bean) {
        if (selectedMediaBeans != null && !selectedMediaBeans.isEmpty()){
            for(Iterator<MediaBean> iterator = selectedMediaBeans.iterator();iterator.hasNext();){
                MediaBean mediaBean = iterator.next();
                if (StringUtils.isNotEmpty(mediaBean.url) && mediaBean.url.equals(bean.url)){
                    iterator.remove();
                }
            }

            UserCache.THIS.updateStoryAddDraftsCache(this);
        }
    }

    public void updateText(String text) {
        this.text = text;
        UserCache.THIS.updateStoryAddDraftsCache(this);
    }
}
