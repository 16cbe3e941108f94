/*
 * Draws a row of overlapping round avatars for related users; a tap opens either one user's detail
 * screen or a dialog listing users. setRelationUserList and setRelationUser store the list and
 * rebuild the row at once through initViews, which adds up to mMaxImageCount avatars. Each avatar
 * after the first is pulled left by the overlay width and pushed down by the overlay height. The
 * size and count setters take effect only at the next rebuild, so call them before the list
 * setters. The click listener reads mUserList when the tap happens, so setUserList may be called
 * before or after the list setters.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.MainApplication;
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

public class TimelineChildrenOverlayView extends LinearLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private int mOverlayWidth;
    private int mOverlayHeight;
    private int mImageWidth;
    private int mMaxImageCount;
    /**
     * These are dp values that initDefault converts to pixels; the overlay width default is also
     * used for the overlay height.
     */
    private static int DEFAULT_OVERLAY_WIDTH = 6;
    private static int DEFAULT_IMAGE_WEDTH = 40;
    private static int DEFAULT_MAX_IMAGE_COUNT = 2;

    private List<User> mRelationUserList;
    /**
     * The users listed in the dialog whenever the row does not hold exactly one avatar. If this is
     * null, showAvatarsDialog does nothing.
     */
    private List<User> mUserList;

    public TimelineChildrenOverlayView(Context context) {
        super(context);
        this.mContext = context;
        initDefault();
    }

    public TimelineChildrenOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initDefault();
    }

    private void initDefault() {
        mOverlayWidth = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
        mOverlayHeight = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
        mImageWidth = DensityUtil.dip2px(getContext(), DEFAULT_IMAGE_WEDTH);
        mMaxImageCount = DEFAULT_MAX_IMAGE_COUNT;
    }

    private void initViews() {
        // Clears the avatars from an earlier call, so each call to a list setter replaces the row
        // instead of adding to it.
        removeAllViews();
        mInflater = LayoutInflater.from(getContext());
        List<User> showRelationUserList;
        // With the default cap of 2, a list of 3 shows the first 2 and a list of 1 shows 1;
        // subList is a view backed by the caller's list.
        if (mRelationUserList.size() >= mMaxImageCount) {
            showRelationUserList = mRelationUserList.subList(0, mMaxImageCount);
        } else {
            showRelationUserList = mRelationUserList;
        }
        int imageWidth = mImageWidth;
        // A lone avatar is drawn at 44 dp instead of the image width. initLayoutParams reads the
        // field, so the field is swapped here and restored after the loop.
        if (showRelationUserList.size() == 1) {
            mImageWidth = DensityUtil.dip2px(getContext(), 44);
        }
        for (int i = 0; i < showRelationUserList.size(); i++) {
            // Indexing the full list gives the same users as the shown sublist, because both start
            // at index 0.
            initImageView(mRelationUserList.get(i), (i == 0));
        }
        mImageWidth = imageWidth;

        if (showRelationUserList.size() == 1) {
            final User user = showRelationUserList.get(0);
            // If the single user is null, the method returns without setting a listener, so any
            // listener from an earlier rebuild stays.
            if (user == null) {
                return;
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    user.startChildDetailActivity(mContext);
                }
            });
        } else {
            // An empty list also reaches this branch, so a tap then opens the dialog for
            // mUserList.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAvatarsDialog(mContext, mUserList);
                }
            });
        }
    }

    private ImageView initImageView(User user, boolean first) {
        ImageView imageView = (ImageView) mInflater.inflate(R.layout
                .timeline_item_children_avatar_item, null);
        // Each avatar after the first sits on a white circle with 2 dp of padding, which leaves a
        // white ring where it overlaps the previous avatar.
        if (!first) {
            imageView.setBackgroundResource(R.drawable.bg_circle_white);
            int padding = DensityUtil.dip2px(getContext(), 2);
            imageView.setPadding(padding, padding, padding, padding);
        }
        // A null user leaves the image as it was inflated from the layout.
        if (user != null) {
            user.displayUserAvatarWithCache(imageView);
        }
        addView(imageView, initLayoutParams(first));
        return imageView;
    }

    private LayoutParams initLayoutParams(boolean first) {
        LayoutParams params = new LayoutParams(mImageWidth, mImageWidth);
        if (!first) {
            // The negative left margin pulls the image over its left neighbour by the overlay
            // width, and the top margin moves it down by the overlay height; with the defaults,
            // both are 6 dp.
            params.leftMargin = -mOverlayWidth;
            params.topMargin = mOverlayHeight;
        }
        return params;
    }

    /**
     * These setters take pixels and do not rebuild the row; they apply at the next
     * setRelationUserList or setRelationUser call.
     */
    public void setOverlayWidth(int mOverlayWidth) {
        this.mOverlayWidth = mOverlayWidth;
    }

    public void setOverlayHeight(int mOverlayHeight) {
        this.mOverlayHeight = mOverlayHeight;
    }

    public void setImageWidth(int mImageWidth) {
        this.mImageWidth = mImageWidth;
    }

    public void setMaxImageCount(int mMaxImageCount) {
        this.mMaxImageCount = mMaxImageCount;
    }

    public void setRelationUserList(List<User> relationUserList) {
        mRelationUserList = relationUserList;
        initViews();
    }

    public void setRelationUser(User relationUser) {
        mRelationUserList = new ArrayList<>();
        mRelationUserList.add(relationUser);
        initViews();
    }

    public void setUserList(List<User> userList) {
        mUserList = userList;
    }

    /**
     * Shows every given user, or, for a parent build, only those whose id is in the cached
     * relation ids, plus one extra entry that counts the hidden users. Returns without showing
     * anything for a null or empty list.
     */
    public static void showAvatarsDialog(final Context context, List<User> userList) {
        if (userList == null || userList.isEmpty()) {
            return;
        }
        final List<User> showUsers = new ArrayList<>();
        Set<?> relationIds = new HashSet<>(OrgCache.THIS.getUserRelationIds());

        for (User user : userList) {
            if (LetuUtils.isCurrentBuildRoleParent()) {
                if (relationIds.contains(user.id)) {
                    showUsers.add(user);
                }
            } else {
                showUsers.add(user);
            }
        }

        // For example, 5 users of whom 2 are related give 2 entries plus one extra entry whose
        // name is formatted with the count 3.
        boolean showMoreUser = (userList.size() - showUsers.size()) > 0;
        if (showMoreUser) {
            User more = new User();
            more.name = String.format(
                    MainApplication.getInstance().getString(R.string.timeline_item_newrecord_more_children),
                    String.valueOf(userList.size() - showUsers.size()));
            showUsers.add(more);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.canceledOnTouchOutside(true);
        RecyclerView content = (RecyclerView) LayoutInflater.from(context)
                .inflate(R.layout.avatars_list_layout, null);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        content.setLayoutManager(manager);
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration
                .Builder(context)
                .margin(DensityUtil.dip2px(context, 12), DensityUtil
                        .dip2px(context, 12))
                .color(Color.parseColor("#e6e7e6"))
                .size(2)
                .build();
        content.addItemDecoration(divider);

        // showMoreUser tells the adapter whether the extra entry was appended at the end; tapping
        // an entry opens that user's detail screen.
        content.setAdapter(new TimelineUserAvatarDialogAdapter(context, showUsers, showMoreUser,
                new TimelineUserAvatarDialogAdapter.OnTimelineAvatarDialogListener() {

                    @Override
                    public void onItemClick(User user) {
                        user.startChildDetailActivity(context);
                    }
                }));

        builder.customView(content, false);

        content.addOnChildAttachStateChangeListener(new RecyclerView
                .OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        MaterialDialog dialog = builder.build();
        // Five or more entries, the extra one included, fix the dialog height at 375 dp; shorter
        // lists keep the dialog's own height.
        if (showUsers.size() >= 5) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (params != null) {
                params.height = DensityUtil.dip2px(context, 375);
                dialog.getWindow().setAttributes(params);
            }
        }
        dialog.show();
    }
}
