/*
 * Shows a horizontal row of overlapping round class logos and opens a dialog listing every class
 * when the row is tapped. setClassList stores the list and rebuilds the row at once: up to
 * mMaxImageCount logos are inflated, and any remainder is summarised as one "+N" text. Size and
 * overlap are read while building, so the setters only take effect on the next setClassList call.
 * The static showAvatarsDialog builds a vertical list of the classes with a fixed height for
 * longer lists.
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
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.common.timeline.adapter.TimelineClassAvatarDialogAdapter;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class TimelineTeacherClassAvatarOverlayView  extends LinearLayout {

    private static int DEFAULT_OVERLAY_WIDTH = 6;
    private static int DEFAULT_IMAGE_WEDTH = 24;
    private static int DEFAULT_MAX_IMAGE_COUNT = 3;

    /**
     * Both values are in pixels: the defaults are converted from dp in initDefault, but the
     * setters store their argument unchanged.
     */
    private int mOverlayWidth;
    private int mImageWidth;
    private int mMaxImageCount;
    private List<OrgClass> mClassList;
    private LayoutInflater mInflater;

    private Context mContext;

    public TimelineTeacherClassAvatarOverlayView(Context context) {
        super(context);
        mContext = context;
        initDefault();
    }

    public TimelineTeacherClassAvatarOverlayView(Context context, AttributeSet attrs) {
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
     * mClassList must be non-null, since its size() is read. Old children are removed first, so
     * each call rebuilds the row from scratch.
     */
    private void initViews() {
        removeAllViews();
        mInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < mClassList.size(); i++) {
            // Unlike the user row, this breaks as soon as the limit is reached, even if only one
            // class is left. With max 3, four classes show 3 logos and "+1", and five classes show
            // 3 logos and "+2".
            if (i == mMaxImageCount) {
                initLastTextView(mClassList.size() - i);
                break;
            }

            OrgClass mClass = mClassList.get(i);
            initImageView(mClass, i == 0);
        }

        if(mClassList.size() < mMaxImageCount){
            initLastTextView(mClassList.size() - mMaxImageCount + 1);
        }

        // The dialog receives the full list, including the classes folded into "+N", and the
        // fast-click check stops a double tap from opening two dialogs.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LetuUtils.isFastClick()) return;
                showAvatarsDialog(mContext, mClassList);
            }
        });
    }

    /**
     * The text is always inflated but is added only when count is positive. It gets the same size
     * and negative margin as a logo, so it overlaps like one.
     */
    private TextView initLastTextView(int count) {
        TextView tv = (TextView) mInflater.inflate(R.layout.image_overlay_text, null);
        tv.setText("+" + count);
        if (count > 0)
            addView(tv, initLayoutParams(false));
        return tv;
    }

    private ImageView initImageView(OrgClass orgClass, boolean notMargin) {
        ImageView ivImage = (ImageView) mInflater.inflate(R.layout.image_overlay_image, null);
        // A class with an empty logo falls back to LetuUtils's default group avatar for that
        // class. Passing this view to GlideHelper gives the load its host.
        if(StringUtils.isEmpty(orgClass.logo)){
            GlideHelper.displayWithRoundShape(this, LetuUtils.getDefaultGroupAvatar(orgClass), ivImage);
        }else {
            GlideHelper.displayWithRoundShape(this, orgClass.logo, ivImage);
        }
        addView(ivImage, initLayoutParams(notMargin));
        return ivImage;
    }

    /**
     * The first item has no negative margin. Each later item is pulled left by mOverlayWidth, so
     * with the 24dp default size and 6dp overlap each one starts 18dp after the previous.
     */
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

    public void setClassList(List<OrgClass> list) {
        mClassList = list;
        initViews();
    }

    /**
     * Returns early for a null or empty list. The inflated layout's root is cast directly, so it
     * must be a RecyclerView.
     */
    public static void showAvatarsDialog(final Context context, List<OrgClass> classList) {
        if (classList == null || classList.isEmpty()) return;

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.canceledOnTouchOutside(true);

        View resView = LayoutInflater.from(context).inflate(R.layout.avatars_list_layout, null);
        RecyclerView rvMain = (RecyclerView) resView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMain.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(context)
                .margin(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12))
                .color(Color.parseColor("#e6e7e6"))
                .size(2)
                .build();

        rvMain.addItemDecoration(dividerItemDecoration);

        TimelineClassAvatarDialogAdapter adapter =
                new TimelineClassAvatarDialogAdapter(context, classList);

        rvMain.setAdapter(adapter);

        // false keeps MaterialDialogs from wrapping the list in a ScrollView, which leaves
        // scrolling to the RecyclerView itself.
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

        // 如果班级大于等于五个，就固定高度
        if (classList.size() >= 5) {
            // Attributes are changed between build() and show(). Lists of fewer than five classes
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
