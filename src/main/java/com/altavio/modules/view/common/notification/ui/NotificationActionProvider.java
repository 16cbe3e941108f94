/*
 * Supplies a custom action-bar view with a notification icon and a badge count. onCreateActionView
 * inflates the layout and stores its child views in fields that the setters later use. A tap hides
 * the badge before passing the event to the listener set through setOnClickListener.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ActionProvider;

import com.altavio.R;
import com.altavio.views.MaterialBadgeTextView;

public class NotificationActionProvider extends ActionProvider {
    private MaterialBadgeTextView mTvNotificationCount;

    private ImageView mIvNotificayionIcon;

    private RelativeLayout mContainer;

    private View.OnClickListener onClickListener;

    public NotificationActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // The view is sized from the default action-bar height: a height of 56 px gives a view 41
        // px wide and 56 px tall.
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(width - 15, width);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.notification_count_layout, null, false);
        view.setLayoutParams(layoutParams);
        mIvNotificayionIcon = (ImageView) view.findViewById(R.id.iv_notification_icon);
        mTvNotificationCount = (MaterialBadgeTextView) view.findViewById(R.id.tv_notification_count);
        mTvNotificationCount.setHighLightMode();
        mTvNotificationCount.setVisibility(View.GONE);
        mContainer = (RelativeLayout) view.findViewById(com.melsadex.santu.R.id.container);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden on every tap before the listener runs, so a shown count
                // clears as soon as the icon is tapped.
                mTvNotificationCount.setVisibility(View.GONE);

                // The listener field is read at click time, so it may be set before or after the
                // view is created.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });

        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setIcon(int resId) {
        // The null check lets setIcon be called before onCreateActionView; setText and setVisible
        // have no such check and need the view created first.
        if (null != mIvNotificayionIcon) {
            mIvNotificayionIcon.setImageResource(resId);
        }
    }

    public void setText(int count) {
        mTvNotificationCount.setBadgeCount(count);
    }

    public void setVisible(boolean visible) {
        mTvNotificationCount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
