/*
 * Shows one user's avatar and name and animates the avatar between a smaller and full size to mark
 * which user is highlighted. setUser() inflates the item layout, fills it from the User and
 * attaches it, so it must be called before either animation method, since the fields they use are
 * set only there.
 */
package com.altavio.modules.view.parent.story.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;

/**
 * 故事中的用户Item
 */

public class StoryChildView extends FrameLayout {

    FrameLayout mLayout;
    ImageView mAvatarImage;
    TextView mNameText;
    User mUser;
    LayoutInflater mInflater;


    public StoryChildView(Context context) {
        super(context);
    }

    public StoryChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call inflates and appends another child layout rather than reusing the first one.
     */
    public void setUser(User user) {
        mUser = user;
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mLayout = (FrameLayout) mInflater.inflate(R.layout.story_child_head_layout, null);
        mAvatarImage = mLayout.findViewById(R.id.story_child_iv_avatar);
        mNameText = mLayout.findViewById(R.id.story_child_tv_name);

        mUser.displayUserAvatar(mAvatarImage);
        mNameText.setText(mUser.getName());

        addView(mLayout);
    }

    public void startToBig() {

        // Scales from 80% to full size around the avatar's center over 500 ms; a repeat count of
        // -1 is Animation.INFINITE, so it restarts until another animation replaces it, and the
        // name is shown.
        ScaleAnimation animation = new ScaleAnimation(
                0.8f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(-1);
        mAvatarImage.startAnimation(animation);

        mNameText.setVisibility(VISIBLE);
    }

    public void startToSmall() {

        // Mirror of startToBig: shrinks from full size to 80% in an endless loop and hides the
        // name.
        ScaleAnimation animation = new ScaleAnimation(
                1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(-1);
        mAvatarImage.startAnimation(animation);

        mNameText.setVisibility(GONE);
    }
}
