/*
 * Binds GalleryShowByUrlFragment's six view fields to layout views by id and connects four of them
 * to click methods: close, imageClick, videoPlay and downloadImage. Each of those four views is
 * looked up once as a plain View, kept in a field, cast into the fragment's field and given a
 * DebouncingOnClickListener that forwards to the target method. Keeping those views lets unbind
 * detach their listeners after the fragment's fields are nulled. unbind may run only once: a
 * second call throws IllegalStateException because target is already cleared.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.utils.progress.CircularProgress;

public class GalleryShowByUrlFragment_ViewBinding implements Unbinder {
    private GalleryShowByUrlFragment target;

    /**
     * These four views carry click listeners and are kept only so unbind can remove them.
     */
    private View mCloseView;
    private View mImageClickView;
    private View mPlayView;
    private View mDownloadView;

    public GalleryShowByUrlFragment_ViewBinding(final GalleryShowByUrlFragment target, View source) {
        this.target = target;

        // findRequiredView is used instead of findRequiredViewAsType because the same view needs
        // both a typed field and a listener, so the cast is done separately.
        mCloseView = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'close'");
        target.mIvClose = Utils.castView(mCloseView, R.id.iv_close, "field 'mIvClose'", ImageView.class);
        // The debouncing listener drops rapid repeat clicks before calling the fragment.
        mCloseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });

        target.mTvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position_title, "field 'mTvPosition'", TextView.class);
        mImageClickView = Utils.findRequiredView(source, R.id.gallery_iv_image, "field 'mImageView' and method 'imageClick'");
        target.mImageView = Utils.castView(mImageClickView, R.id.gallery_iv_image, "field 'mImageView'", ImageView.class);
        mImageClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.imageClick();
            }
        });

        target.mCircularProgress = Utils.findRequiredViewAsType(source, R.id.cp_progress, "field 'mCircularProgress'", CircularProgress.class);
        mPlayView = Utils.findRequiredView(source, R.id.gallery_iv_play, "field 'mIvPlay' and method 'videoPlay'");
        target.mIvPlay = Utils.castView(mPlayView, R.id.gallery_iv_play, "field 'mIvPlay'", ImageView.class);
        mPlayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.videoPlay();
            }
        });

        mDownloadView = Utils.findRequiredView(source, R.id.gallery_iv_download, "field 'mDownloadImage' and method 'downloadImage'");
        target.mDownloadImage = Utils.castView(mDownloadView, R.id.gallery_iv_download, "field 'mDownloadImage'", ImageView.class);
        mDownloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downloadImage();
            }
        });
    }

    @Override
    public void unbind() {
        GalleryShowByUrlFragment targetViews = target;
        if(targetViews == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first marks the binding as used, and the fragment's view fields are
        // nulled after it.
        target = null;
        targetViews.mIvClose = null;
        targetViews.mTvPosition = null;
        targetViews.mImageView = null;
        targetViews.mCircularProgress = null;
        targetViews.mIvPlay = null;
        targetViews.mDownloadImage = null;

        // Each listener is removed before the view reference is dropped, so the views no longer
        // call into the fragment.
        mCloseView.setOnClickListener(null);
        mCloseView = null;
        mImageClickView.setOnClickListener(null);
        mImageClickView = null;
        mPlayView.setOnClickListener(null);
        mPlayView = null;
        mDownloadView.setOnClickListener(null);
        mDownloadView = null;
    }
}
