/*
 * Connects a StoryAddActivity's views to its fields and sends its UI events to its methods. The
 * constructor looks up each required view in source, casts it and stores it on the target. It
 * attaches a text watcher that forwards to textChanged, and debounced click listeners that forward
 * to takeMediaClick, dateTimeClick, tagClick, locationClick and permissionClick. Views that carry
 * a listener are also kept in private fields so unbind can detach those listeners and then null
 * everything. unbind expects to run once after construction, because it calls methods on the
 * stored views before nulling them.
 */
package com.altavio.modules.view.parent.story.activity;

import androidx.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class StoryAddActivity_ViewBinding<T extends StoryAddActivity> extends BaseHeadActivity_ViewBinding<T> {
  /**
   * Holds the text edit view so unbind can remove the watcher from it.
   */
  private View view2131952356;

  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher view2131952356TextWatcher;

  /**
   * This field and the three after it hold the clickable views so unbind can clear their click
   * listeners.
   */
  private View view2131953028;

  private View view2131953030;

  private View view2131952367;

  private View view2131953031;

  private View view2131953033;

  @UiThread
  public StoryAddActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.story_add_et_text, "field 'mTextEdit' and method 'textChanged'");
    target.mTextEdit = Utils.castView(view, R.id.story_add_et_text, "field 'mTextEdit'", EditText.class);
    view2131952356 = view;
    // Only afterTextChanged forwards, so textChanged receives the edited text once per change,
    // after the edit has been applied.
    view2131952356TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.textChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(view2131952356TextWatcher);
    target.mMediaLayout = Utils.findRequiredViewAsType(source, R.id.story_add_fl_medias, "field 'mMediaLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.story_add_tv_take_media, "field 'mTakeMediaText' and method 'takeMediaClick'");
    target.mTakeMediaText = Utils.castView(view, R.id.story_add_tv_take_media, "field 'mTakeMediaText'", TextView.class);
    view2131953028 = view;
    // A debouncing listener ignores a rapid repeat tap, so a quick double tap does not run
    // takeMediaClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeMediaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.story_add_tv_datetime, "field 'mDateTimeText' and method 'dateTimeClick'");
    target.mDateTimeText = Utils.castView(view, R.id.story_add_tv_datetime, "field 'mDateTimeText'", TextView.class);
    view2131953030 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.story_add_tv_tag, "field 'mChooseTagText' and method 'tagClick'");
    target.mChooseTagText = Utils.castView(view, R.id.story_add_tv_tag, "field 'mChooseTagText'", TextView.class);
    view2131952367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tagClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.story_add_tv_location, "field 'mLocationText' and method 'locationClick'");
    target.mLocationText = Utils.castView(view, R.id.story_add_tv_location, "field 'mLocationText'", TextView.class);
    view2131953031 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.story_add_tv_permission, "field 'mPermissionText' and method 'permissionClick'");
    target.mPermissionText = Utils.castView(view, R.id.story_add_tv_permission, "field 'mPermissionText'", TextView.class);
    view2131953033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.permissionClick();
      }
    });
    // These two views get no listener, so unbind only nulls their fields.
    target.mPermissionIcon = Utils.findRequiredViewAsType(source, R.id.story_add_iv_permission_icon, "field 'mPermissionIcon'", ImageView.class);
    target.mHappenTimeContainer = Utils.findRequiredViewAsType(source, R.id.happen_time_container, "field 'mHappenTimeContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied into a local first so its fields can still be cleared after
    // super.unbind runs.
    T target = this.target;
    super.unbind();

    target.mTextEdit = null;
    target.mMediaLayout = null;
    target.mTakeMediaText = null;
    target.mDateTimeText = null;
    target.mChooseTagText = null;
    target.mLocationText = null;
    target.mPermissionText = null;
    target.mPermissionIcon = null;
    target.mHappenTimeContainer = null;

    ((TextView) view2131952356).removeTextChangedListener(view2131952356TextWatcher);
    view2131952356TextWatcher = null;
    view2131952356 = null;
    // Clearing the listener drops the anonymous class that references the target, not just this
    // binding's reference to the view.
    view2131953028.setOnClickListener(null);
    view2131953028 = null;
    view2131953030.setOnClickListener(null);
    view2131953030 = null;
    view2131952367.setOnClickListener(null);
    view2131952367 = null;
    view2131953031.setOnClickListener(null);
    view2131953031 = null;
    view2131953033.setOnClickListener(null);
    view2131953033 = null;
  }
}
