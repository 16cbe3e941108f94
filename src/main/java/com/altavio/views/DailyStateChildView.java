/*
 * Shows one child's avatar and name, with the attendance status as a coloured badge. bindUser
 * loads the avatar and name from the User, then passes the status string to handleStatus.
 * handleStatus looks the string up in mHandlerMap, and the matching StatusHandler colours the
 * avatar background and the badge and sets the badge text. An unknown or null status is shown as
 * not yet arrived. The map is built as each view is created, before the constructor calls init, so
 * it is ready by the first bindUser.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DensityUtil;

import java.util.HashMap;

public class DailyStateChildView extends FrameLayout {

  @BindView(R.id.daily_state_tv_status)
  TextView mStatusText;
  @BindView(R.id.daily_state_tv_name)
  TextView mNameText;
  @BindView(R.id.daily_state_iv_avatar)
  ImageView mAvatarImage;

  public DailyStateChildView(Context context) {
    super(context);
    init();
  }

  public DailyStateChildView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.daily_state_child_status_item, null);
    // Fields are bound from rootView before it is added; DailyStateChildView_ViewBinding holds the
    // lookups this performs.
    ButterKnife.bind(this, rootView);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    addView(rootView, params);
  }

  public void bindUser(User user, String status) {
    user.displayUserAvatarWithCache(mAvatarImage);
    mNameText.setText(user.getChildName());
    handleStatus(status);
  }

  /**
   * Each status is a class whose single method sets the avatar background, the badge background
   * and the badge text.
   */
  private interface StatusHandler {
    void handleStatus();
  }

  /**
   * Keys are the status strings accepted by bindUser; "departed" and "confirm_parent_pickup" both
   * map to DepartedStatus, each with its own instance. The map is built per view as an anonymous
   * HashMap subclass, and its handlers are inner classes that act on this view's fields.
   */
  final HashMap<String, StatusHandler> mHandlerMap = new HashMap<String, StatusHandler>() {{
    put("absent", new AbsentStatus());
    put("unarrived", new UnArrivedStatus());
    put("parent_arrived", new ParentArrivedStatus());
    put("in_school", new AtSchoolStatus());
    put("entrusting", new EntrustingStatus());
    put("departed", new DepartedStatus());
    put("unpickup", new CheckoutWithoutParentStatus());
    put("confirm_parent_pickup", new DepartedStatus());
  }};

  private void handleStatus(String status) {
    // HashMap.get returns null for any absent key, null included, which sends the status to the
    // unarrived fallback.
    StatusHandler handler = mHandlerMap.get(status);
    if (handler != null) {
      handler.handleStatus();
    } else {
      // 未到园
      new UnArrivedStatus().handleStatus();
    }
  }

  private class AbsentStatus implements StatusHandler {

    @Override
    public void handleStatus() {
      mAvatarImage.setBackground(getAvatarBg("#ab6fef"));
      mStatusText.setBackground(getTextBg("#ab6fef"));
      mStatusText.setText(R.string.attendance_absent);
    }
  }

  private class UnArrivedStatus implements StatusHandler {

    @Override
    public void handleStatus() {
      mAvatarImage.setBackground(getAvatarBg("#818781"));
      mStatusText.setBackground(getTextBg("#818781"));
      mStatusText.setText(R.string.attendance_unarrived);
    }
  }

  private class ParentArrivedStatus implements StatusHandler {

    @Override
    public void handleStatus() {
      mAvatarImage.setBackground(getAvatarBg("#4990e2"));
      mStatusText.setBackground(getTextBg("#4990e2"));
      mStatusText.setText(R.string.attendance_parent_arrived);
    }
  }

  private class AtSchoolStatus implements StatusHandler {

    @Override
    public void handleStatus() {
      mAvatarImage.setBackground(getAvatarBg("#53a833"));
      mStatusText.setBackground(getTextBg("#53a833"));
      mStatusText.setText(R.string.attendance_arrived);
    }
  }

  private class EntrustingStatus implements StatusHandler {

    @Override
    public void handleStatus() {
      mAvatarImage.setBackground(getAvatarBg("#2dc9a6"));
      mStatusText.setBackground(getTextBg("#2dc9a6"));
      mStatusText.setText(R.string.attendance_entrusting);
    }
  }

  private class DepartedStatus implements StatusHandler {

    @Override
    public void handleStatus() {
      // The only status whose avatar and badge colours differ.
      mAvatarImage.setBackground(getAvatarBg("#ffffff"));
      mStatusText.setBackground(getTextBg("#4a90e2"));
      mStatusText.setText(R.string.attendance_departed);
    }
  }

  private class CheckoutWithoutParentStatus implements StatusHandler {

    @Override
    public void handleStatus() {
      mAvatarImage.setBackground(getAvatarBg("#ff632e"));
      mStatusText.setBackground(getTextBg("#ff632e"));
      mStatusText.setText(R.string.attendance_error);
    }
  }

  /**
   * Each call builds a new drawable, so views don't share one mutable background.
   */
  private GradientDrawable getAvatarBg(String color) {
    GradientDrawable bg = new GradientDrawable();
    bg.setShape(GradientDrawable.OVAL);
    // Color.parseColor throws IllegalArgumentException on a malformed string, so colours must stay
    // in a form it accepts, such as #RRGGBB.
    bg.setColor(Color.parseColor(color));
    return bg;
  }

  private GradientDrawable getTextBg(String color) {
    GradientDrawable bg = new GradientDrawable();
    bg.setColor(Color.parseColor(color));
    // Corners of 8 units passed through DensityUtil.dip2px give a rounded rectangle, while avatar
    // backgrounds are ovals.
    bg.setCornerRadius(DensityUtil.dip2px(getContext(), 8));
    return bg;
  }
}
