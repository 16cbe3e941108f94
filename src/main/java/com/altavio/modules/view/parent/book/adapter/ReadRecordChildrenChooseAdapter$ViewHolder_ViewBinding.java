/*
 * Fills the avatar, check box and click container fields of one row holder from its inflated view,
 * and nulls them on unbind. The holder's ButterKnife.bind call reaches this constructor, so a
 * missing id or a view of another type fails as soon as the row is created.
 */
package com.altavio.modules.view.parent.book.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class ReadRecordChildrenChooseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReadRecordChildrenChooseAdapter.ViewHolder target;

  public ReadRecordChildrenChooseAdapter$ViewHolder_ViewBinding(
      ReadRecordChildrenChooseAdapter.ViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.child_iv_avatar, "field 'avatar'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.child_cb_check, "field 'checkBox'", AppCompatCheckBox.class);
    target.container = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.container, "field 'container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ReadRecordChildrenChooseAdapter.ViewHolder target = this.target;
    // The target is cleared after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.checkBox = null;
    target.container = null;
  }
}
