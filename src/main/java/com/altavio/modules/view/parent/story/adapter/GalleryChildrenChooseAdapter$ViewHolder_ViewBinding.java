/*
 * Finds the name, avatar, check box and container views of one chosen-children row by id and
 * stores them in the holder's fields, then clears those fields on unbind. The constructor must run
 * first, and unbind works only once per binding.
 */
package com.altavio.modules.view.parent.story.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class GalleryChildrenChooseAdapter$ViewHolder_ViewBinding<T extends GalleryChildrenChooseAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public GalleryChildrenChooseAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or the view has another
    // type, and the quoted field name goes into that error.
    target.name = Utils.findRequiredViewAsType(source, R.id.child_tv_name, "field 'name'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.child_iv_avatar, "field 'avatar'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.child_cb_check, "field 'checkBox'", CheckBox.class);
    target.container = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.container, "field 'container'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.avatar = null;
    target.checkBox = null;
    target.container = null;

    this.target = null;
  }
}
