/*
 * Pairs a MediaBean with a selected flag; both fields are public and mutable.
 */
package com.altavio.modules.view.common.selector.bean;

public class MediaSelectBean {

    public boolean selected;
    public MediaBean mediaBean;

    public MediaSelectBean(boolean selected, MediaBean mediaBean) {
        this.selected = selected;
        this.mediaBean = mediaBean;
    }
}
