/*
 * Fills the four view fields of a children-choice row holder by looking up each id in the row
 * view, and clears them on unbind. The constructor runs against the inflated row; unbind may be
 * called only once, after which the holder keeps no view references.
 */
package com.altavio.modules.view.common.gallery.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class GalleryChildrenChooseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GalleryChildrenChooseAdapter.ViewHolder target;

  public GalleryChildrenChooseAdapter$ViewHolder_ViewBinding(
      GalleryChildrenChooseAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.child_tv_name, "field 'name'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.child_iv_avatar, "field 'avatar'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.child_cb_check, "field 'checkBox'", CheckBox.class);
    // The container id comes from a different R class than the other three, matching the holder's
    // own annotation for that field.
    target.container = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.container, "field 'container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GalleryChildrenChooseAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.avatar = null;
    target.checkBox = null;
    target.container = null;
  }
}
