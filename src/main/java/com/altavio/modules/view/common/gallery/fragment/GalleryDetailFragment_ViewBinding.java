/*
 * Butter Knife binding that, in its constructor, finds each required view in the fragment's layout
 * by id, assigns it to the matching fragment field, and attaches debouncing click listeners that
 * call downloadImage, tagCountClick and share. unbind reverses this by clearing the fields and
 * detaching the listeners.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;

public class GalleryDetailFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind then finds it null and throws.
   */
  private GalleryDetailFragment target;

  /**
   * The three clickable views are kept here so unbind can detach their listeners after the
   * fragment's fields are nulled.
   */
  private View view2131296912;

  private View view2131296926;

  private View view2131296923;

  public GalleryDetailFragment_ViewBinding(final GalleryDetailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type, so the layout must contain every bound id.
    target.mWholePictureLayout = Utils.findRequiredViewAsType(source, R.id.gallery_fl_picture, "field 'mWholePictureLayout'", FrameLayout.class);
    target.mWholePictureText = Utils.findRequiredViewAsType(source, R.id.gallery_tv_whole_picture, "field 'mWholePictureText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gallery_iv_download, "field 'mDownloadImage' and method 'downloadImage'");
    target.mDownloadImage = Utils.castView(view, R.id.gallery_iv_download, "field 'mDownloadImage'", ImageView.class);
    view2131296912 = view;
    // DebouncingOnClickListener ignores a second click delivered before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadImage();
      }
    });
    target.mTagRecyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_rv_tags, "field 'mTagRecyclerView'", RecyclerView.class);
    target.mSupportText = Utils.findRequiredViewAsType(source, R.id.gallery_tv_support, "field 'mSupportText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gallery_tv_tag_count, "field 'mTagCountText' and method 'tagCountClick'");
    target.mTagCountText = Utils.castView(view, R.id.gallery_tv_tag_count, "field 'mTagCountText'", TextView.class);
    view2131296926 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tagCountClick();
      }
    });
    target.mCreateByText = Utils.findRequiredViewAsType(source, R.id.gallery_tv_create_by, "field 'mCreateByText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gallery_tv_share, "field 'mShareText' and method 'share'");
    target.mShareText = Utils.castView(view, R.id.gallery_tv_share, "field 'mShareText'", TextView.class);
    view2131296923 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.mCreateByAvatar = Utils.findRequiredViewAsType(source, R.id.gallery_iv_create_by_avatar, "field 'mCreateByAvatar'", ImageView.class);
  }

  /**
   * Clears the target reference first, then every field, then the listeners, leaving the fragment
   * with no view references.
   */
  @Override
  public void unbind() {
    GalleryDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWholePictureLayout = null;
    target.mWholePictureText = null;
    target.mDownloadImage = null;
    target.mTagRecyclerView = null;
    target.mSupportText = null;
    target.mTagCountText = null;
    target.mCreateByText = null;
    target.mShareText = null;
    target.mCreateByAvatar = null;

    view2131296912.setOnClickListener(null);
    view2131296912 = null;
    view2131296926.setOnClickListener(null);
    view2131296926 = null;
    view2131296923.setOnClickListener(null);
    view2131296923 = null;
  }
}
