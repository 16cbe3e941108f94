/*
 * Draws a row of overlapping round class logos, up to mMaxImageCount (three by default), with a
 * "+N" badge for the classes left over. setClassList stores the list and rebuilds every child
 * through initViews; the size and count setters only store values for the next rebuild. A class
 * with an empty logo falls back to a default group avatar from LetuUtils. Both cases load through
 * GlideHelper with a round shape. Each child after the first gets a negative left margin so it
 * overlaps its left neighbour.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.util.List;

/**
 * 可重叠的班级头像
 */
public class ClassImageOverlayView extends LinearLayout {
    private LayoutInflater mInflater;
    /**
     * Stored as given and read only when initViews runs.
     */
    private List<OrgClass> mClassList;// 班级列表（可能过长，需要...）

    private int mOverlayWidth;    // 重叠部分的 px
    private int mImageWidth;    // 头像宽度 px
    private int mMaxImageCount; // 最大显示数字

    private static int DEFAULT_OVERLAY_WIDTH = 6;
    private static int DEFAULT_IMAGE_WEDTH = 24;
    private static int DEFAULT_MAX_IMAGE_COUNT = 3;

    public ClassImageOverlayView(Context context) {
        super(context);
        initDefault();
    }

    public ClassImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefault();
    }

    /**
     * 初始化默认参数
     */
    private void initDefault() {
        // 计算默认宽度
        mOverlayWidth = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
        mImageWidth = DensityUtil.dip2px(getContext(), DEFAULT_IMAGE_WEDTH);
        mMaxImageCount = DEFAULT_MAX_IMAGE_COUNT;
    }

    /**
     * 初始化显示
     */
    private void initViews() {
        removeAllViews();
        mInflater = LayoutInflater.from(getContext());
        int count = mClassList.size();

        for (int i = 0; i < count; i++) {
            // Unlike the user row, this stops at the max even when only one class is left: 5
            // classes with max 3 give three logos and "+2", and 4 classes give three logos and
            // "+1".
            if (i == mMaxImageCount) {
                initLastTextView(mClassList.size() - i);
                break;
            }
            OrgClass orgClass = mClassList.get(i);
            initImageView(orgClass, i == 0);
        }

        if (mClassList.size() < mMaxImageCount) {
            initLastTextView(mClassList.size() - (mMaxImageCount - 1));
        }
    }

    /**
     * 初始化文字
     */
    private TextView initLastTextView(int lastCount) {
        TextView tv = (TextView) mInflater.inflate(R.layout.image_overlay_text, null);
        tv.setText("+" + lastCount);
        // Counts of zero or below are not attached.
        if (lastCount > 0) {
            addView(tv, initLayoutParams(false));
        }
        return tv;
    }

    /**
     * 初始化显示并添加到界面
     */
    private ImageView initImageView(OrgClass orgClass, boolean first) {
        ImageView imageView = (ImageView) mInflater.inflate(R.layout.image_overlay_image, null);
        // StringUtils.isEmpty decides between the class logo and a fallback image built from the
        // class itself.
        if (StringUtils.isEmpty(orgClass.logo)) {
            GlideHelper.displayWithRoundShape(this, LetuUtils.getDefaultGroupAvatar(orgClass), imageView);
        } else {
            GlideHelper.displayWithRoundShape(this, orgClass.logo, imageView);
        }
        addView(imageView, initLayoutParams(first));
        return imageView;
    }

    /**
     * 初始化布局参数
     */
    private LayoutParams initLayoutParams(boolean first) {
        // Badge and logos share the same square size; only the first child keeps a zero left
        // margin.
        LayoutParams params = new LayoutParams(mImageWidth, mImageWidth);
        if (first == false) {
            params.leftMargin = -mOverlayWidth;
        }
        return params;
    }

    /**
     * The value is in px and applies on the next setClassList.
     */
    public void setOverlayWidth(int overlayWidth) {
        this.mOverlayWidth = overlayWidth;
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
}
