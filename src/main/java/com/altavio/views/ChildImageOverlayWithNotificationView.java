/*
 * Draws up to mMaxImageCount user avatars, two by default, stacked diagonally: each one after the
 * first is moved left by mOverlayWidth and down by mOverlayHeight, and gets a drawable background
 * with padding. setUserList copies the given list and setUser wraps a single user; both then
 * rebuild all children through initViews. initViews reverses the leading users in place inside
 * that copy, so the last of them is drawn first and sits beneath the rest. A lone user is drawn
 * larger. The setters only store values for the next rebuild.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可重叠的头像
 */
public class ChildImageOverlayWithNotificationView extends LinearLayout {
	private LayoutInflater mInflater;
	private List<User> mUserList;// 用户列表（可能过长，需要...）

	private int mOverlayWidth; 	// 重叠部分的 px
	/**
	 * Downward offset for each avatar after the first; initDefault sets it from the same default
	 * as the overlap width.
	 */
	private int mOverlayHeight;
	private int mImageWidth;	// 头像宽度 px
	private int mMaxImageCount; // 最大显示数字

	private static int DEFAULT_OVERLAY_WIDTH = 6;
	private static int DEFAULT_IMAGE_WEDTH = 40;
	private static int DEFAULT_MAX_IMAGE_COUNT = 2;

	public ChildImageOverlayWithNotificationView(Context context) {
		super(context);
		initDefault();
	}

	public ChildImageOverlayWithNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefault();
	}

	/**
	 * 初始化默认参数
	 */
	private void initDefault() {
		// 计算默认宽度
		mOverlayWidth = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
		mOverlayHeight = DensityUtil.dip2px(getContext(), DEFAULT_OVERLAY_WIDTH);
		mImageWidth = DensityUtil.dip2px(getContext(), DEFAULT_IMAGE_WEDTH);
		mMaxImageCount = DEFAULT_MAX_IMAGE_COUNT;
	}

	/**
	 * 初始化显示
	 */
	private void initViews() {

		removeAllViews();
		// Must exist before initImageView inflates anything.
		mInflater = LayoutInflater.from(getContext());

    // subList is a view of mUserList, so the reverse below also reorders mUserList, which is this
    // view's own copy.
    List<User> list = mUserList.size() >= mMaxImageCount
        ? mUserList.subList(0, mMaxImageCount)
        : mUserList;

    // With users [A, B, C] and max 2, the sublist [A, B] becomes [B, A], so mUserList reads [B, A,
    // C]; the loop draws B, then A, and C is not drawn.
    Collections.reverse(list);
    // 只有一个的时候显示更大的
    if (list.size() == 1) {
      // A single avatar is drawn at 44 units instead of 40. The value is written into mImageWidth,
      // which initLayoutParams reads, so it stays set for later rebuilds.
      mImageWidth = DensityUtil.dip2px(getContext(), 44);
    }

    for (int i = 0; i < list.size(); i++) {
      // Indexing mUserList matches indexing list, since list is either mUserList itself or its
      // sublist starting at 0.
      initImageView(mUserList.get(i), i == 0);
    }
  }

	/**
	 * 初始化显示并添加到界面
	 */
	private ImageView initImageView(User user, boolean first) {
		ImageView imageView = (ImageView) mInflater.inflate(R.layout.image_overlay_gray_image, null);
		// Only avatars after the first get the background and a 2-unit padding, which shrinks the
		// image inside the same square.
		if (first == false) {
			imageView.setBackgroundResource(R.drawable.bg_circle_gray_white);
			int padding = DensityUtil.dip2px(getContext(), 2);
			imageView.setPadding(padding, padding, padding, padding);
		}
		user.displayUserAvatar(imageView);
		addView(imageView, initLayoutParams(first));
		return imageView;
	}


	/**
	 * 初始化布局参数
	 */
	private LayoutParams initLayoutParams(boolean first) {
		LayoutParams params = new LayoutParams(mImageWidth, mImageWidth);
		if (first == false) {
			params.leftMargin = - mOverlayWidth;
			// Each later avatar also drops by mOverlayHeight, which gives the diagonal offset.
			params.topMargin  = mOverlayHeight;
		}
		return params;
	}

	public void setOverlayWidth(int overlayWidth) {
		this.mOverlayWidth = overlayWidth;
	}

	public void setOverlayHeight(int overlayHeight) {
		this.mOverlayHeight = overlayHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.mImageWidth = imageWidth;
	}

	public void setMaxImageCount(int maxImageCount) {
		this.mMaxImageCount = maxImageCount;
	}

	public void setUserList(List<User> userList) {
		// Each call starts from a fresh copy of the caller's order, so repeated calls don't
		// compound the reversal.
		this.mUserList = new ArrayList<>(userList);
		initViews();
	}

	public void setUser(User user) {
		this.mUserList = new ArrayList<>();
		this.mUserList.add(user);
		initViews();
	}

}
