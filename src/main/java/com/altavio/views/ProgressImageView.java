/*
 * Shows an image in a square image view with a state overlay on top of it. display loads a URL or
 * path through GlideHelper into the image, and setState switches the overlay between hidden, a
 * plain tint while uploading, and a tint with a failure icon. Every constructor calls init, which
 * inflates the layout and binds both fields, so they are ready before any public method runs.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.utils.GlideHelper;

public class ProgressImageView extends FrameLayout {

    @BindView(R.id.progress_iv_image)
    SquareImageView imageView;
    @BindView(R.id.progress_tv_progress)
    ImageView progressImage;

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaching to this frame makes inflate return this view itself, and ButterKnife then
        // binds against it.
        View view = LayoutInflater.from(getContext())
                                  .inflate(R.layout.progress_image_view, this, true);
        ButterKnife.bind(this, view);
        imageView.setRatio(1.0F);
    }

    public void display(String path) {
        GlideHelper.displayWithUrl(getContext(), path, imageView);
    }

    /**
     * Any state other than these three strings leaves the overlay as it was; null matches none of
     * them.
     */
    public void setState(String state) {
        if ("success".equals(state)) {
            progressImage.setVisibility(View.GONE);
        } else if ("uploading".equals(state)) {
            progressImage.setVisibility(View.VISIBLE);
            progressImage.setBackground(new ColorDrawable(Color.parseColor("#CCFFFFFF")));
            // A ColorDrawable of 0 is fully transparent, so this clears a failure icon left by an
            // earlier call.
            progressImage.setImageDrawable(new ColorDrawable(0));
        } else if ("failed".equals(state)) {
            progressImage.setVisibility(View.VISIBLE);
            progressImage.setBackground(new ColorDrawable(Color.parseColor("#b2ff2e2e")));
            progressImage.setImageResource(R.mipmap.icon_upload_failed);
        }
    }

}
