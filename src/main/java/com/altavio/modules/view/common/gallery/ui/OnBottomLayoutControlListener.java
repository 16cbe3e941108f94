/*
 * Single callback for a click on a gallery media item.
 */
package com.altavio.modules.view.common.gallery.ui;

public interface OnBottomLayoutControlListener {
    public void onMediaClick();
}
