/*
 * Draws a row of overlapping round user avatars, followed by a "+N" badge when not every user is
 * shown. setRelationUserList supplies the users whose avatars are drawn and must be called first,
 * because setUserList stores the full list and at once rebuilds the row through initViews, which
 * reads both lists. initViews clears the old children, adds one avatar per relation user up to
 * mMaxImageCount, and then adds a count badge. All children share the same square layout params,
 * and every child after the first is pulled left so it overlaps its neighbour. The size and count
 * setters only store values, which take effect on the next setUserList.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DensityUtil;

import java.util.List;

/**
 * 可重叠的头像
 */
public class ChildImageOverlayView extends LinearLayout {
	/**
	 * Created in initViews before any child is inflated; initLastTextView and initImageView rely
	 * on that order.
	 */
	private LayoutInflater mInflater;
	/**
	 * Only the size of this full list is read here, to compute badge counts.
	 */
	private List<User> mUserList;// 用户列表（可能过长，需要...）
	/**
	 * Users whose avatars are drawn, in list order; this must be set before setUserList, or
	 * initViews dereferences null.
	 */
	private List<User> mRelationUserList;

	private int mOverlayWidth; 	// 重叠部分的 px
	private int mImageWidth;	// 头像宽度 px
	private int mMaxImageCount; // 最大显示数字

	/**
	 * Defaults in dp that initDefault passes through DensityUtil.dip2px; the max count is used as
	 * is.
	 */
	private static int DEFAULT_OVERLAY_WIDTH = 6;
	private static int DEFAULT_IMAGE_WEDTH = 24;
	private static int DEFAULT_MAX_IMAGE_COUNT = 3;

	public ChildImageOverlayView(Context context) {
		super(context);
		initDefault();
	}

	public ChildImageOverlayView(Context context, AttributeSet attrs) {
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
		// Clearing first makes each setUserList call rebuild the row instead of appending to it.
		removeAllViews();
		mInflater = LayoutInflater.from(getContext());
		int count = mRelationUserList.size();
		for (int i = 0; i < count; i++) {
			// Stops at the max with a badge unless exactly one user is left, in which case that
			// avatar is drawn instead. With max 3 and 4 relation users, all four are drawn. With 5
			// relation users and 8 users, three are drawn and the badge reads "+5".
			if (i == mMaxImageCount && i != mRelationUserList.size()-1) {
				initLastTextView(mUserList.size() - i);
				break;
			}
			User user = mRelationUserList.get(i);
			// Only the first child skips the overlap margin.
			initImageView(user, i == 0);
		}

		// With fewer relation users than the max, the badge counts the users in mUserList not drawn:
		// one relation user with 4 users gives "+3".
		if (mRelationUserList.size() < mMaxImageCount) {
			initLastTextView(mUserList.size() - mRelationUserList.size());
		}
	}

	/**
	 * 初始化文字
	 */
	private TextView initLastTextView(int lastCount) {
		// The badge is always inflated but only attached when the count is positive, so "+0" and
		// negative counts never show.
		TextView tv = (TextView)mInflater.inflate(R.layout.image_overlay_text, null);
		tv.setText("+" + lastCount);
		if (lastCount > 0) {
			addView(tv, initLayoutParams(false));
		}
		return tv;
	}

	/**
	 * 初始化显示并添加到界面
	 */
	private ImageView initImageView(User user, boolean first) {
		ImageView imageView = (ImageView) mInflater.inflate(R.layout.image_overlay_image, null);
		user.displayUserAvatar(imageView);
		addView(imageView, initLayoutParams(first));
		return imageView;
	}

	/**
	 * 初始化布局参数
	 */
	private LayoutParams initLayoutParams(boolean first) {
		// Width and height are both mImageWidth, so avatars and the badge are equal squares. With
		// the defaults of 24 and 6, each child after the first starts 18 converted units after the
		// previous one.
		LayoutParams params = new LayoutParams(mImageWidth, mImageWidth);
		if (first == false) {
			params.leftMargin = - mOverlayWidth;
		}
		return params;
	}

	/**
	 * The value is in px and applies on the next setUserList; the current row is not redrawn.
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

	public void setUserList(List<User> userList) {
		this.mUserList = userList;
		initViews();
	}


	public void setRelationUserList(List<User> relationUserList){
		this.mRelationUserList = relationUserList;
	}
}
