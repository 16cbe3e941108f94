/*
 * Binds the four views a ChooseStoryMediaActivity declares with BindView from its source
 * hierarchy. unbind nulls those fields and target. A missing or mistyped view makes
 * findRequiredViewAsType throw during construction, and a second unbind throws
 * IllegalStateException.
 */
package com.altavio.modules.view.parent.story.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.BorderTextView;

public class ChooseStoryMediaActivity_ViewBinding<T extends ChooseStoryMediaActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseStoryMediaActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted description names the field in the error raised when the id is absent or has the
    // wrong type.
    target.mOriginPhotoSize = Utils.findRequiredViewAsType(source, R.id.tv_origin_photo_size, "field 'mOriginPhotoSize'", TextView.class);
    target.mBtnPreview = Utils.findRequiredViewAsType(source, R.id.btn_preview, "field 'mBtnPreview'", BorderTextView.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
    target.mOriginPhotoContainer = Utils.findRequiredViewAsType(source, R.id.ll_origin_photo, "field 'mOriginPhotoContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOriginPhotoSize = null;
    target.mBtnPreview = null;
    target.mCheckbox = null;
    target.mOriginPhotoContainer = null;

    this.target = null;
  }
}
