package com.altavio.modules.view.common.selector.cache;

import com.altavio.modules.view.common.selector.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picked in the selector, in picking order, shared by the grid and the preview.
 */
public enum MediaSelectorCache {
    INSTANCE;

    private final List<MediaBean> mSelected = new ArrayList<>();

    public void add(MediaBean mediaBean) {
        if (!mSelected.contains(mediaBean)) {
            mSelected.add(mediaBean);
        }
    }

    public void addAll(List<MediaBean> mediaBeans) {
        for (MediaBean mediaBean : mediaBeans) {
            add(mediaBean);
        }
    }

    public void remove(MediaBean mediaBean) {
        mSelected.remove(mediaBean);
    }

    public void clear() {
        mSelected.clear();
    }

    /**
     * The 1-based picking number shown on the check box, or "" when the media is not picked.
     */
    public String getItemPosition(MediaBean mediaBean) {
        int index = mSelected.indexOf(mediaBean);
        return index < 0 ? "" : String.valueOf(index + 1);
    }
}
