/*
 * Shows a horizontal row of overlapping round user avatars and opens a dialog listing every user
 * when the row is tapped. setUserList stores the list and rebuilds the row at once: up to
 * mMaxImageCount avatars are inflated, and the rest are folded into one "+N" text. Sizes and the
 * overlap come from the fields, so the setters and setShowLastText only take effect on the next
 * setUserList call. The static showAvatarsDialog can also be called without an instance, and it
 * builds a vertical list dialog whose items open a teacher detail screen.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.timeline.adapter.TimelineUserAvatarDialogAdapter;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class TimelineTeacherAvatarOverlayView extends LinearLayout {

    private static int DEFAULT_OVERLAY_WIDTH = 6;
    private static int DEFAULT_IMAGE_WEDTH = 24;
    private static int DEFAULT_MAX_IMAGE_COUNT = 3;

    /**
     * Overlap and avatar size are in pixels: the defaults are converted from dp, but the setters
     * store their argument unchanged.
     */
    private int mOverlayWidth;
    private int mImageWidth;
    private int mMaxImageCount;
    private List<User> mUserList;
    private LayoutInflater mInflater;
    /**
     * Read only while the row is being built, so it must be set before setUserList to hide the
     * "+N" text.
     */
    private boolean showLastText = true;

    private Context mContext;

    public TimelineTeacherAvatarOverlayView(Context context) {
        super(context);
        mContext = context;
        initDefault();
    }

    public TimelineTeacherAvatarOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initDefault();
    }

    private void initDefault() {
        mOverlayWidth = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
        mImageWidth = DensityUtil.dip2px(getContext(), DEFAULT_IMAGE_WEDTH);
        mMaxImageCount = DEFAULT_MAX_IMAGE_COUNT;
    }

    /**
     * mUserList must be non-null here, since its size() is read. Removing the old children first
     * lets repeated setUserList calls replace the row instead of appending to it.
     */
    private void initViews() {
        removeAllViews();
        mInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < mUserList.size(); i++) {
            // The overflow text is used only when at least two users remain, so a single extra
            // user still gets an avatar. With max 3: 4 users shows 4 avatars; 5 users shows 3
            // avatars and "+2".
            if (i == mMaxImageCount && i != mUserList.size() - 1) {
                initLastTextView(mUserList.size() - i);
                break;
            }

            User user = mUserList.get(i);
            initImageView(user, i == 0);
        }

        // The listener passes the whole list, including users hidden behind "+N". The fast-click
        // check stops a quick double tap from opening two dialogs.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LetuUtils.isFastClick()) return;

                showAvatarsDialog(mContext, mUserList);

            }
        });
    }

    /**
     * The text gets the same size and negative margin as an avatar, so it sits as the last
     * overlapping circle.
     */
    private void initLastTextView(int count) {
        if(!showLastText) return;
        TextView tv = (TextView) mInflater.inflate(R.layout.avatar_overlay_text, null);
        tv.setText("+" + count);
        if (count > 0)
            addView(tv, initLayoutParams(false));
    }

    /**
     * Only the first avatar has no negative margin. Each later one is pulled left by
     * mOverlayWidth, so with the defaults (24dp wide, 6dp overlap) each avatar starts 18dp after
     * the one before it.
     */
    private ImageView initImageView(User user, boolean notMargin) {
        ImageView ivImage = (ImageView) mInflater.inflate(R.layout.avatar_overlay_image, null);
        user.displayUserAvatar(ivImage);
        addView(ivImage, initLayoutParams(notMargin));
        return ivImage;
    }

    private LayoutParams initLayoutParams(boolean notMargin) {
        LayoutParams params = new LayoutParams(mImageWidth, mImageWidth);
        if (!notMargin) {
            params.leftMargin = -mOverlayWidth;
        }
        return params;
    }

    public void setOverlayWidth(int overlayWidth) {
        mOverlayWidth = overlayWidth;
    }

    public void setImageWidth(int imageWidth) {
        mImageWidth = imageWidth;
    }

    public void setMaxImageCount(int maxImageCount) {
        mMaxImageCount = maxImageCount;
    }

    public void setUserList(List<User> userList) {
        mUserList = userList;
        initViews();
    }

    public void setShowLastText(boolean showLastText) {
        this.showLastText = showLastText;
    }

    /**
     * Returns without showing anything for a null or empty list. The root of avatars_list_layout
     * is cast directly, so that layout's root must be a RecyclerView.
     */
    public static void showAvatarsDialog(final Context context, List<User> userList) {
        if (userList == null || userList.isEmpty()) return;

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.canceledOnTouchOutside(true);

        View resView = LayoutInflater.from(context).inflate(R.layout.avatars_list_layout, null);
        RecyclerView rvMain = (RecyclerView) resView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMain.setLayoutManager(layoutManager);
        // Dividers are inset 12dp on each side and drawn 2px thick between rows.
        RecyclerView.ItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(context)
                .margin(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12))
                .color(Color.parseColor("#e6e7e6"))
                .size(2)
                .build();

        rvMain.addItemDecoration(dividerItemDecoration);

        TimelineUserAvatarDialogAdapter adapter =
                new TimelineUserAvatarDialogAdapter(context, userList, false,
                        new TimelineUserAvatarDialogAdapter.OnTimelineAvatarDialogListener() {
                            @Override
                            public void onItemClick(User user) {
                                // Taps are ignored when the current build role is parent. Other
                                // roles open the tapped user's teacher detail screen.
                                if (LetuUtils.isCurrentBuildRoleParent()) return;
                                user.startTeacherDetailActivity(context);
                            }
                        });


        rvMain.setAdapter(adapter);

        // false tells MaterialDialogs not to wrap the view in its own ScrollView, so the
        // RecyclerView does its own scrolling.
        dialogBuilder.customView(rvMain, false);

        rvMain.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        MaterialDialog dialog = dialogBuilder.build();

        // 如果机构人员大于等于五个，就固定高度
        if (userList.size() >= 5) {
            // The window attributes are changed after build() and before show(). Smaller lists
            // keep the dialog's default height.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (params != null) {
                params.height = DensityUtil.dip2px(context, 375);
                dialog.getWindow().setAttributes(params);
            }
        }

        dialog.show();
    }
}
