/*
 * Describes a selection change for one MediaBean, with an optional extra message; the media, the
 * flag and the message can all be replaced later through setters.
 */
package com.altavio.modules.view.common.selector.bean;

public class MediaSelectEvent {

    private MediaBean mMediaBean;
    private boolean isSelected;
    private String extra;

    /**
     * This constructor leaves extra null; use the three-argument form when a message must travel
     * with the event.
     */
    public MediaSelectEvent(MediaBean mediaBean, boolean isSelected) {
        mMediaBean = mediaBean;
        this.isSelected = isSelected;
    }

    public MediaSelectEvent(MediaBean mediaBean, boolean isSelected, String msg) {
        mMediaBean = mediaBean;
        this.isSelected = isSelected;
        extra = msg;
    }

    public MediaBean getMediaBean() {
        return mMediaBean;
    }

    public void setMediaBean(MediaBean mediaBean) {
        mMediaBean = mediaBean;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
