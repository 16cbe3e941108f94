/*
 * Draws class logos in a row up to a maximum count, each one after the first shifted left and down
 * so it overlaps the one before. Tapping the row opens a dialog listing every class. setClassList
 * and setClass store the list and rebuild the row, so the size setters only apply from the next
 * rebuild. The static showAvatarsDialog wraps a RecyclerView of classes in a MaterialDialog.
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
import com.altavio.R;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.common.timeline.adapter.TimelineClassAvatarDialogAdapter;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay ImageViews
 */
public class TimelineParentClassOverlayView extends LinearLayout {

    private Context mContext;

    /**
     * These defaults are dp values that initDefault converts to pixels. The overlay value is used
     * for both the horizontal and the vertical offset.
     */
    private static int DEFAULT_OVERLAY_WIDTH = 6;
    private static int DEFAULT_IMAGE_WEDTH = 40;
    private static int DEFAULT_MAX_IMAGE_COUNT = 2;

    private int mOverlayWidth;
    private int mOverlayHeight;
    private int mImageWidth;
    private int mMaxImageCount;
    private LayoutInflater mInflater;

    private List<OrgClass> mClassList;

    public TimelineParentClassOverlayView(Context context) {
        super(context);
        mContext = context;
        initDefault();
    }

    public TimelineParentClassOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initDefault();
    }

    private void initDefault() {

        mOverlayWidth = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
        mOverlayHeight = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
        mImageWidth = DensityUtil.dip2px(getContext(), DEFAULT_IMAGE_WEDTH);
        mMaxImageCount = DEFAULT_MAX_IMAGE_COUNT;
    }

    private void initViews() {
        removeAllViews();
        mInflater = LayoutInflater.from(getContext());
        List<OrgClass> cList;
        // A list at or above the maximum is cut to its first entries. With 5 classes and a maximum
        // of 2, only the first two are drawn. The loop below reads mClassList by index, which
        // yields the same items because cList is a prefix of it.
        if (mClassList.size() >= mMaxImageCount) {
            cList = mClassList.subList(0, mMaxImageCount);
        } else {
            cList = mClassList;
        }
        // A single class temporarily widens its logo to 44dp. The saved width is restored after
        // the loop, so later rebuilds start from the configured width.
        int imageWidth = mImageWidth;
        if (cList.size() == 1) {
            mImageWidth = DensityUtil.dip2px(getContext(), 44);
        }
        for (int i = 0; i < cList.size(); i++) {
            initImageView(mClassList.get(i), i == 0);
        }
        mImageWidth = imageWidth;
        // The listener is replaced on each rebuild and ignores fast repeat clicks. The dialog
        // receives the whole list, not just the drawn logos.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LetuUtils.isFastClick()) {
                    return;
                }
                showAvatarsDialog(mContext, mClassList);
            }
        });
    }


    private ImageView initImageView(OrgClass cls, boolean first) {
        // The view is inflated without a parent, so its size and margins come only from
        // initLayoutParams.
        ImageView overlayImageView = (ImageView) mInflater.inflate(R.layout.timeline_item_children_avatar_item, null);
        // Only logos after the first get the white circle background and 2dp padding.
        if (!first) {
            overlayImageView.setBackgroundResource(R.drawable.bg_circle_white);
            int padding = DensityUtil.dip2px(getContext(), 2);
            overlayImageView.setPadding(padding, padding, padding, padding);
        }
        cls.displayLogo(overlayImageView);
        addView(overlayImageView, initLayoutParams(first));
        return overlayImageView;
    }

    private LinearLayout.LayoutParams initLayoutParams(boolean first) {
        LayoutParams params = new LayoutParams(mImageWidth, mImageWidth);
        if (!first) {
            // The negative left margin pulls the logo back over its neighbour, and the top margin
            // pushes it down. With the defaults, the second 40dp logo starts 6dp before the first
            // one ends and sits 6dp lower.
            params.leftMargin = -mOverlayWidth;
            params.topMargin = mOverlayHeight;
        }
        return params;
    }

    /**
     * These setters take pixels and do not rebuild, so call them before setClassList or setClass.
     */
    public void setOverlayWidth(int width) {
        this.mOverlayWidth = width;
    }

    public void setOverlayHeight(int height) {
        this.mOverlayHeight = height;
    }

    public void setImageWidth(int imageWidth) {
        this.mImageWidth = imageWidth;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.mMaxImageCount = maxImageCount;
    }

    public void setClassList(List<OrgClass> classList) {
        this.mClassList = classList;
        initViews();
    }

    public void setClass(OrgClass cls) {
        mClassList = new ArrayList<>();
        mClassList.add(cls);
        initViews();
    }

    public static void showAvatarsDialog(final Context context, final List<OrgClass> classList) {

        // A null or empty list opens nothing.
        if (classList == null || classList.isEmpty()) {
            return;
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
        recyclerView.setAdapter(new TimelineClassAvatarDialogAdapter(context, classList));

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
        // Five or more classes fix the dialog window at 375dp tall. Fewer classes keep the
        // dialog's default height.
        if (classList.size() >= 5) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (params != null) {
                params.height = DensityUtil.dip2px(context, 375);
                dialog.getWindow().setAttributes(params);
            }
        }
        dialog.show();
    }

}
