/*
 * Draws overlapping avatars of the relation users, followed by a +N text for the remaining users,
 * and opens a user dialog on tap. setRelationUserList only stores its list, while setUserList
 * stores its list and rebuilds, and that rebuild reads both lists. The relation list must
 * therefore be set first. The static dialog keeps, for parent-role builds, only users whose ids
 * are in the cached relation ids.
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
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.timeline.adapter.TimelineUserAvatarDialogAdapter;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Overlay ImageViews
 */
public class TimelineStudentAvatarOverlayView extends LinearLayout {

    private Context mContext;

    /**
     * These defaults are dp values that initDefault converts to pixels.
     */
    private static int DEFAULT_OVERLAY_WIDTH = 6;
    private static int DEFAULT_IMAGE_WEDTH = 24;
    private static int DEFAULT_MAX_IMAGE_COUNT = 3;

    private int mOverlayWidth;
    private int mImageWidth;
    private int mMaxImageCount;
    private LayoutInflater mInflater;

    private List<User> mUserList;
    private List<User> mRelationUserList;

    /**
     * When false, initLastTextView returns before adding any +N text.
     */
    private boolean showLastText = true;

    public TimelineStudentAvatarOverlayView(Context context) {
        super(context);
        mContext = context;
        initDefault();
    }

    public TimelineStudentAvatarOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initDefault();
    }

    private void initDefault() {

        mOverlayWidth = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
        mImageWidth = DensityUtil.dip2px(getContext(), DEFAULT_IMAGE_WEDTH);
        mMaxImageCount = DEFAULT_MAX_IMAGE_COUNT;
    }

    private void initViews() {
        removeAllViews();
        mInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < mRelationUserList.size(); i++) {
            // Upon reaching the maximum, text replaces the remaining avatars, unless only one
            // relation user is left. For a maximum of 3, 5 relation users and 8 users, three
            // avatars and "+5" (8-3) are shown. With exactly 4 relation users all four avatars are
            // drawn and no text is added.
            if (i == mMaxImageCount && i != mRelationUserList.size() - 1) {
                initLastTextView(mUserList.size() - i);
                break;
            }
            User user = mRelationUserList.get(i);
            initImageView(user, i == 0);
        }
        // Fewer relation users than the maximum gives N = users - relation users. For example, max
        // 3, 2 relation users and 6 users gives "+4". Exactly max relation users adds no text.
        if (mRelationUserList.size() < mMaxImageCount) {
            initLastTextView(mUserList.size() - mRelationUserList.size());
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full user list is passed, and the dialog does its own relation filtering.
                showAvatarsDialog(mContext, mUserList);
            }
        });
    }

    /**
     * The text view is always inflated but is added only for a positive count, so a count of 0 or
     * less shows nothing.
     */
    private void initLastTextView(int text) {
        if (!showLastText) {
            return;
        }
        TextView textView = (TextView) mInflater.inflate(R.layout.avatar_overlay_text, null);
        textView.setText("+" + text);
        if (text > 0) {
            addView(textView, initLayoutParams(false));
        }
    }

    private ImageView initImageView(User user, boolean first) {
        ImageView overlayImageView = (ImageView) mInflater.inflate(R.layout.avatar_overlay_image, null);
        user.displayUserAvatarWithCache(overlayImageView);
        addView(overlayImageView, initLayoutParams(first));
        return overlayImageView;
    }

    private LinearLayout.LayoutParams initLayoutParams(boolean first) {
        // Avatars and the +N text share the same square size.
        LayoutParams params = new LayoutParams(mImageWidth, mImageWidth);
        if (!first) {
            // Each item after the first overlaps the previous one by mOverlayWidth pixels.
            params.leftMargin = -mOverlayWidth;
        }
        return params;
    }

    /**
     * These setters do not rebuild, so call them before setUserList.
     */
    public void setOverlayWidth(int width) {
        this.mOverlayWidth = width;
    }

    public void setImageWidth(int imageWidth) {
        this.mImageWidth = imageWidth;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.mMaxImageCount = maxImageCount;
    }

    public void setUserList(List<User> userList) {
        this.mUserList = userList;
        initViews();
    }

    public void setRelationUserList(List<User> userList) {
        mRelationUserList = userList;
    }

    public void setShowLastText(boolean showLastText) {
        this.showLastText = showLastText;
    }

    public static void showAvatarsDialog(final Context context, final List<User> userList) {
        // A null or empty list opens nothing.
        if (userList == null || userList.isEmpty()) {
            return;
        }
        // Parent-role builds keep only users whose id is in the cached relation id set. Every
        // other role keeps all users.
        Set relationUserIdSet = new HashSet<>(OrgCache.THIS.getUserRelationIds());
        final List<User> relationUserList = new ArrayList<>();
        for (User user : userList) {
            if (LetuUtils.isCurrentBuildRoleParent()) {
                if (relationUserIdSet.contains(user.id)) {
                    relationUserList.add(user);
                }
            } else {
                relationUserList.add(user);
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.canceledOnTouchOutside(true);
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context).
                inflate(R.layout.avatars_list_layout, null);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration
                .Builder(context).margin(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12)).color(Color.parseColor("#e6e7e6"))
                .size(2).build();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(new TimelineUserAvatarDialogAdapter(context, relationUserList, false, new TimelineUserAvatarDialogAdapter.OnTimelineAvatarDialogListener() {
            @Override
            public void onItemClick(User user) {
                // Tapping a row opens the detail screen for that user.
                user.startChildDetailActivity(context);
            }
        }));

        builder.customView(recyclerView, false);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        MaterialDialog dialog = builder.build();
        // The height threshold counts the filtered list. Five or more entries fix the window at
        // 375dp tall.
        if (relationUserList.size() >= 5) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (params != null) {
                params.height = DensityUtil.dip2px(context, 375);
                dialog.getWindow().setAttributes(params);
            }
        }
        dialog.show();
    }
}
