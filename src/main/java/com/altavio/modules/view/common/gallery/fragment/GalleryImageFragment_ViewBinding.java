/*
 * Looks up the fragment's four view fields by id and wires clicks on the image and the play button
 * to imageClick and playClick. unbind later clears those fields and listeners.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.altavio.R;
import com.altavio.utils.progress.CircularProgress;

public class GalleryImageFragment_ViewBinding implements Unbinder {
  private GalleryImageFragment target;

  private View imageClickView;
  private View playClickView;

  /**
   * findRequiredView throws if an id is missing from the inflated layout. The debouncing listeners
   * ignore clicks that arrive in quick succession.
   */
  public GalleryImageFragment_ViewBinding(final GalleryImageFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gallery_iv_image, "field 'mImageView' and method 'imageClick'");
    target.mImageView = Utils.castView(view, R.id.gallery_iv_image, "field 'mImageView'", ImageView.class);
    imageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.imageClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_iv_play, "field 'mPlayImage' and method 'playClick'");
    target.mPlayImage = Utils.castView(view, R.id.gallery_iv_play, "field 'mPlayImage'", ImageView.class);
    playClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.playClick(clickedView);
      }
    });
    target.mCircularProgress = Utils.findRequiredViewAsType(source, R.id.cp_progress, "field 'mCircularProgress'", CircularProgress.class);
    target.emVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'emVideoView'", VideoView.class);
  }

  /**
   * unbind may run only once, because target is cleared first and a second call throws
   * IllegalStateException. Removing the click listeners stops the views from holding on to the
   * fragment.
   */
  @Override
  public void unbind() {
    GalleryImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mPlayImage = null;
    target.mCircularProgress = null;
    target.emVideoView = null;

    imageClickView.setOnClickListener(null);
    imageClickView = null;
    playClickView.setOnClickListener(null);
    playClickView = null;
  }
}
