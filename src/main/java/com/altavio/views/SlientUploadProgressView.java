/*
 * An overlay for a background upload that shows either a circular progress wheel with a percent
 * label or a failure panel with retry and give-up buttons. progress and showFailed both make the
 * whole view visible and switch between the two panels, and hide removes it. The two buttons
 * forward to an optional listener. Clicks on the container go to an empty handler, which consumes
 * them so they do not reach views underneath.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altavio.R;

public class SlientUploadProgressView extends FrameLayout {

    @BindView(R.id.ll_failed_container)
    LinearLayout mFailedContainer;
    @BindView(R.id.upload_progress)
    ProgressWheel mProgress;
    @BindView(R.id.retry)
    ImageView retry;
    @BindView(R.id.giveup)
    ImageView giveup;
    @BindView(com.melsadex.santu.R.id.container)
    RelativeLayout mContainer;
    /**
     * May stay null; both button handlers check it before calling.
     */
    OnUploadFailedListener mFailedListener;

    public void setFailedListener(OnUploadFailedListener failedListener) {
        mFailedListener = failedListener;
    }

    public SlientUploadProgressView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SlientUploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlientUploadProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The layout is inflated without a parent and then added with addView. Its root's own
        // layout attributes are therefore not applied, and it gets the frame's default
        // match-parent params instead.
        View _view = LayoutInflater.from(getContext()).inflate(R.layout
                        .upload_progress_layout,
                null);
        addView(_view);
        ButterKnife.bind(this, _view);
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new LayoutParams(-1, -1));
    }

    public void progress(int percent) {
        setVisibility(VISIBLE);
        mFailedContainer.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Scales 0–100 to 0–360: 50 percent gives 180, and the cast truncates, so 33 gives 118.
        mProgress.setProgress((int) ((double) percent * 3.6));
        mProgress.setText(percent + "%");
        mProgress.invalidate();
    }

    public void showFailed() {
        setVisibility(VISIBLE);
        mFailedContainer.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @OnClick(R.id.retry)
    void retry() {
        if (mFailedListener != null) {
            mFailedListener.onRetry();
        }

    }

    @OnClick(R.id.giveup)
    void giveup() {
        if (mFailedListener != null) {
            mFailedListener.onGiveUp();
        }

    }

    @OnClick(com.melsadex.santu.R.id.container)
    void blockClick() {

    }

    public interface OnUploadFailedListener {
        void onRetry();

        void onGiveUp();
    }
}
