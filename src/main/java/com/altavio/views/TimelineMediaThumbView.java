/*
 * Shows one media thumbnail in a frame whose size can follow a ratio. Inflation binds the image,
 * cover and video-icon views. setMedia then shows or hides the overlays by media type and loads
 * the image from a local path or a thumbnail URL. Measuring goes through a RatioLayoutDelegate,
 * which rewrites the measure specs before the frame measures its children.
 */
package com.altavio.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.modules.pojo.media.Media;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UrlUtils;

/**
 * Thumb of Timeline media (picture|video)
 */
public class TimelineMediaThumbView extends FrameLayout
        implements RatioMeasureDelegate {

    @BindView(R.id.media_thumb_iv_image)
    SquareImageView mImageView;
    @BindView(R.id.media_video_icon)
    ImageView mVideoIconView;
    @BindView(R.id.media_cover)
    ImageView mCoverView;
    private RatioLayoutDelegate mRatioLayoutDelegate;

    public TimelineMediaThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Assigned after init, so the views are already bound. onMeasure and both setRatio
        // overloads skip the ratio logic while this field is null, and the frame then measures as
        // a plain FrameLayout.
        mRatioLayoutDelegate = RatioLayoutDelegate.obtain(this, attrs);
    }

    public TimelineMediaThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mRatioLayoutDelegate = RatioLayoutDelegate.obtain(this, attrs);
    }

    private void init() {
        // Inflating with attachToRoot true places the layout's views under this frame, and
        // ButterKnife binds the three annotated fields from them. setMedia depends on this having
        // run.
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.timeline_media_thumb_view, this, true));
    }

    public void setMedia(Media media, int size) {
        String mediaType = media.type;
        // The cover and the video icon are both shown for any type other than "picture", including
        // a null type, and both are hidden for "picture".
        mCoverView.setVisibility("picture".equals(mediaType) ? View.GONE : View.VISIBLE);
        mVideoIconView.setVisibility(!"picture".equals(mediaType) ? View.VISIBLE : View.GONE);
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // When the host is an Activity that is already destroyed, no image load is started.
            // Any other context always loads.
            if (!activity.isDestroyed()) {
                showImage(media, size);
            }
        } else {
            showImage(media, size);
        }
    }

    private void showImage(Media media, int size) {
        // With an empty media id the image comes from localPath. Otherwise a size-by-size
        // thumbnail URL is built from the id, and the id is passed along as well.
        if (StringUtils.isEmpty(media.media_id)) {
            GlideHelper.displayWithUrl(getContext(), media.localPath, mImageView);
        } else {
            GlideHelper.displayWithUrlToFile(getContext(),
                    UrlUtils.getThumbnailUrl(media.media_id, size, size),
                    media.media_id,
                    mImageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatioLayoutDelegate != null) {
            mRatioLayoutDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The delegate computes new specs from the ratio, and super.onMeasure then lays out
            // the children with those specs rather than the incoming ones.
            widthMeasureSpec = mRatioLayoutDelegate.getWidthMeasureSpec();
            heightMeasureSpec = mRatioLayoutDelegate.getHeightMeasureSpec();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDelegateMeasuredDimension(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    public void setRatio(RatioDatumMode ratioDatumMode, float ratioDatum, float ratio) {
        if (mRatioLayoutDelegate != null) {
            mRatioLayoutDelegate.setRatio(ratioDatumMode, ratioDatum, ratio);
        }
    }

    public void setRatio(float ratio) {
        if (mRatioLayoutDelegate != null) {
            // The width is the datum and is fixed at 16, with 16/ratio as the third argument. For
            // example, setRatio(0.5f) passes 16 and 32, and a ratio of 0 gives float infinity
            // rather than an exception.
            mRatioLayoutDelegate.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 16/ratio);
        }
    }

}
