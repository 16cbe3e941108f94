/*
 * Binds TimelineMediaThumbView's three child view fields by id and clears them again. The
 * constructor looks each view up under the source view. unbind nulls the fields and drops the
 * target, so a second unbind throws.
 */
package com.altavio.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class TimelineMediaThumbView_ViewBinding implements Unbinder {
  private TimelineMediaThumbView target;

  public TimelineMediaThumbView_ViewBinding(TimelineMediaThumbView target) {
    // The single-argument form searches for the views under the target itself.
    this(target, target);
  }

  public TimelineMediaThumbView_ViewBinding(TimelineMediaThumbView target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws here, and the quoted field name appears in that
    // error message.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.media_thumb_iv_image, "field 'mImageView'", SquareImageView.class);
    target.mVideoIconView = Utils.findRequiredViewAsType(source, R.id.media_video_icon, "field 'mVideoIconView'", ImageView.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.media_cover, "field 'mCoverView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TimelineMediaThumbView target = this.target;
    // A null target means this binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mVideoIconView = null;
    target.mCoverView = null;
  }
}
