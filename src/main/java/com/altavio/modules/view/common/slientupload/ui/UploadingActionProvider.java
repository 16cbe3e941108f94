/*
 * Supplies an action-bar menu item view that shows upload state: a circle and arrow while
 * uploading, an error icon otherwise. onCreateActionView inflates the layout and keeps its child
 * views in fields, so isUploading relies on that view already existing, while the two animation
 * methods check for null themselves. Taps on the whole item go to whatever listener
 * setOnClickListener stored, read at tap time, so the listener may be set before or after the view
 * is created.
 */
package com.altavio.modules.view.common.slientupload.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ActionProvider;

import com.altavio.R;

public class UploadingActionProvider extends ActionProvider {

    private FrameLayout mContainer;
    private ImageView mUploadingCircle;
    private ImageView mUploadingArrow;
    private ImageView mUploadError;
    private View.OnClickListener onClickListener;

    public UploadingActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // The width is the material action-bar height minus 15 pixels and the height is the full
        // bar height, so a 168 px bar gives a 153 x 168 px item.
        int padding = 15;
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size - padding, size);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.uploadcenter_uploading_menuitem, null, false);
        view.setLayoutParams(params);

        mContainer = (FrameLayout) view.findViewById(com.melsadex.santu.R.id.container);
        mUploadingCircle = (ImageView) view.findViewById(R.id.iv_uploading_circle);
        mUploadingArrow = (ImageView) view.findViewById(R.id.iv_uploading_arrow);
        mUploadError = (ImageView) view.findViewById(R.id.iv_uploading_error);

        // The wrapper reads onClickListener on every tap, so with no listener set a tap does
        // nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
        return view;
    }

    /**
     * Returns null before the action view has been created.
     *
     * @return the container view of this provider's action view
     */
    public View getContentView() {
        return mContainer;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * True hides the error icon and shows the circle and arrow, and false does the reverse; the
     * rotation is neither started nor stopped here.
     */
    public void isUploading(boolean uploading) {
        if (uploading) {
            mUploadError.setVisibility(View.GONE);
            mUploadingCircle.setVisibility(View.VISIBLE);
            mUploadingArrow.setVisibility(View.VISIBLE);
        } else {
            mUploadError.setVisibility(View.VISIBLE);
            mUploadingCircle.setVisibility(View.GONE);
            mUploadingArrow.setVisibility(View.GONE);
        }
    }

    public void startCircleAnimation() {
        if (mUploadingCircle != null) {
            // The rotate animation is loaded anew on each call and replaces any animation already
            // running on the circle.
            Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            mUploadingCircle.startAnimation(rotateAnimation);
        }
    }

    public void clearCircleAnimation() {
        if (mUploadingCircle != null) {
            mUploadingCircle.clearAnimation();
        }
    }

}
