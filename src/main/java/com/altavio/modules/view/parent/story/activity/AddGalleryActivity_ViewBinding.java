/*
 * Binds the views of an AddGalleryActivity from a source hierarchy into its fields, and routes
 * clicks on the expand row to its onExpandClick method. The constructor must run before any of
 * those fields are used. unbind then clears the fields, removes the listener and nulls target, so
 * it may be called only once.
 */
package com.altavio.modules.view.parent.story.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.BorderTextView;

public class AddGalleryActivity_ViewBinding<T extends AddGalleryActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the expand row so that unbind can detach its listener. It is the only view kept here,
   * because the other views are stored in target fields.
   */
  private View view2131624120;

  @UiThread
  public AddGalleryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mChildrenList = Utils.findRequiredViewAsType(source, R.id.children_list, "field 'mChildrenList'", RecyclerView.class);
    target.mOriginPhotoSize = Utils.findRequiredViewAsType(source, R.id.tv_origin_photo_size, "field 'mOriginPhotoSize'", TextView.class);
    target.mBtnAddTag = Utils.findRequiredViewAsType(source, R.id.btn_add_tag, "field 'mBtnAddTag'", BorderTextView.class);
    target.mBtnPreview = Utils.findRequiredViewAsType(source, R.id.btn_preview, "field 'mBtnPreview'", BorderTextView.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
    target.mOriginPhotoContainer = Utils.findRequiredViewAsType(source, R.id.ll_origin_photo, "field 'mOriginPhotoContainer'", LinearLayout.class);
    target.mExpand = Utils.findRequiredViewAsType(source, R.id.iv_expand, "field 'mExpand'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.add_gallery_ll_expand, "method 'onExpandClick'");
    view2131624120 = view;
    // The listener captures the final constructor parameter rather than this.target. Clearing the
    // field in unbind therefore does not stop clicks; removing the listener below is what does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here with a clear message before it reaches the listener removal on
    // the already-nulled view field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mChildrenList = null;
    target.mOriginPhotoSize = null;
    target.mBtnAddTag = null;
    target.mBtnPreview = null;
    target.mCheckbox = null;
    target.mOriginPhotoContainer = null;
    target.mExpand = null;

    view2131624120.setOnClickListener(null);
    view2131624120 = null;

    this.target = null;
  }
}
