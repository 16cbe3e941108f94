/*
 * Connects a GalleryVideoFragment to its layout. The constructor finds the video view, play image
 * and progress bar by id, failing if any is missing, and sends debounced clicks on the play image
 * to playClick. unbind undoes this once.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.altavio.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class GalleryVideoFragment_ViewBinding implements Unbinder {
  private GalleryVideoFragment target;

  /**
   * Keeps the play image view so unbind can detach its click listener after the fragment fields
   * are cleared.
   */
  private View view7f090292;

  public GalleryVideoFragment_ViewBinding(final GalleryVideoFragment target, View source) {
    this.target = target;

    View view;
    target.emVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'emVideoView'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.gallery_iv_play, "field 'mPlayImage' and method 'playClick'");
    target.mPlayImage = Utils.castView(view, R.id.gallery_iv_play, "field 'mPlayImage'", ImageView.class);
    view7f090292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playClick(clicked);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.gallery_pb_progress, "field 'mProgressBar'", MaterialProgressBar.class);
  }

  @Override
  public void unbind() {
    GalleryVideoFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emVideoView = null;
    target.mPlayImage = null;
    target.mProgressBar = null;

    view7f090292.setOnClickListener(null);
    view7f090292 = null;
  }
}
