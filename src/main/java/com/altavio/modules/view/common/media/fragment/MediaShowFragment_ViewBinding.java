/*
 * Assigns the fragment's photo and play image views from the given root and sets them back to null
 * in unbind. A missing id throws at bind time.
 */
package com.altavio.modules.view.common.media.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class MediaShowFragment_ViewBinding implements Unbinder {
  private MediaShowFragment target;

  public MediaShowFragment_ViewBinding(MediaShowFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.media_show_iv_photo, "field 'mImageView'", ImageView.class);
    target.mPlayView = Utils.findRequiredViewAsType(source, R.id.media_show_iv_play, "field 'mPlayView'", ImageView.class);
  }

  @Override
  public void unbind() {
    MediaShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind throws at the check above.
    this.target = null;

    target.mImageView = null;
    target.mPlayView = null;
  }
}
