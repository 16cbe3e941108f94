// Stand-in for FlycoTabLayout: a bottom tab bar of icon + title tabs with message badges.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final ArrayList<ImageView> mIcons = new ArrayList<>();
    private final ArrayList<TextView> mTitles = new ArrayList<>();
    private final ArrayList<TextView> mBadges = new ArrayList<>();
    private int mCurrentTab;
    private OnTabSelectListener mListener;
    private final float mDensity;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        if (tabEntities == null || tabEntities.isEmpty()) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        removeAllViews();
        mIcons.clear();
        mTitles.clear();
        mBadges.clear();
        for (int i = 0; i < mTabEntities.size(); i++) {
            addView(createTab(i, mTabEntities.get(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (mCurrentTab >= mTabEntities.size()) mCurrentTab = 0;
        updateTabs();
    }

    private View createTab(final int position, CustomTabEntity entity) {
        FrameLayout tab = new FrameLayout(getContext());
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        int iconSize = dp(24);
        column.addView(icon, new LayoutParams(iconSize, iconSize));
        TextView title = new TextView(getContext());
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        column.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView badge = new TextView(getContext());
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF43530);
        bg.setCornerRadius(dp(9));
        badge.setBackground(bg);
        badge.setVisibility(GONE);
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(18), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeLp.leftMargin = dp(24);
        badgeLp.topMargin = dp(2);
        tab.addView(badge, badgeLp);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentTab != position) {
                    setCurrentTab(position);
                    if (mListener != null) mListener.onTabSelect(position);
                } else if (mListener != null) {
                    mListener.onTabReselect(position);
                }
            }
        });
        mIcons.add(icon);
        mTitles.add(title);
        mBadges.add(badge);
        return tab;
    }

    private void updateTabs() {
        for (int i = 0; i < mTabEntities.size(); i++) {
            boolean selected = i == mCurrentTab;
            CustomTabEntity entity = mTabEntities.get(i);
            int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            mIcons.get(i).setVisibility(icon == 0 ? GONE : VISIBLE);
            if (icon != 0) mIcons.get(i).setImageResource(icon);
            mTitles.get(i).setTextColor(selected ? 0xFF333333 : 0xFF999999);
            getChildAt(i).setSelected(selected);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabs();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void showMsg(int position, int num) {
        if (position >= mBadges.size()) return;
        TextView badge = mBadges.get(position);
        badge.setVisibility(VISIBLE);
        if (num <= 0) {
            badge.setText("");
            badge.setPadding(0, 0, 0, 0);
            badge.setMinWidth(0);
            badge.setLayoutParams(resize(badge, dp(8), dp(8)));
        } else {
            badge.setText(num > 99 ? "99+" : String.valueOf(num));
            badge.setPadding(dp(5), 0, dp(5), 0);
            badge.setMinWidth(dp(18));
            badge.setLayoutParams(resize(badge, FrameLayout.LayoutParams.WRAP_CONTENT, dp(18)));
        }
    }

    public void hideMsg(int position) {
        if (position < mBadges.size()) mBadges.get(position).setVisibility(GONE);
    }

    private FrameLayout.LayoutParams resize(TextView badge, int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
        lp.width = width;
        lp.height = height;
        return lp;
    }

    private int dp(float value) {
        return Math.round(value * mDensity);
    }
}
