/*
 * Binds the add-feed screen's views to fields of the target activity and sends their text and
 * click events to its methods, after super has run the base header binding. Each view is looked up
 * by id in the source view. If a view is missing or has the wrong type, ButterKnife's Utils throws
 * an IllegalStateException whose message includes the description string. Views that get a
 * listener are also kept in private fields here, so unbind can detach those listeners before
 * dropping the references. The constructor must run before the target touches these fields, and
 * unbind clears them again.
 */
package com.altavio.modules.view.teacher.feed.activity;

import androidx.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.SpeechButton;

public class TeacherFeedAddActivity_ViewBinding<T extends TeacherFeedAddActivity> extends BaseHeadActivity_ViewBinding<T> {
  /**
   * Kept so unbind can remove storyAddEtTextWatcher from the same EditText it was added to.
   */
  private View storyAddEtTextView;

  /**
   * Forwards only afterTextChanged to the target; the other two callbacks do nothing.
   */
  private TextWatcher storyAddEtTextWatcher;

  private View storyAddTvTagView;

  private View tvPermissionView;

  private View llSelectParticipantsView;

  private View abilityLayoutView;

  private View feedAddDatetimeLayoutView;

  /**
   * This view and the hierarchy hint container are held only by the binding: the target receives
   * their clicks but has no field for them.
   */
  private View feedAddTvLocationView;

  private View hierarchyTagHintContainerView;

  /**
   * The local view variable is reused for every lookup that also needs a listener, so each view is
   * saved to its private field before the variable is reassigned.
   */
  @UiThread
  public TeacherFeedAddActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // The description names both the field and the method, so a failed lookup says which of them
    // needed this id.
    view = Utils.findRequiredView(source, R.id.story_add_et_text, "field 'mTextEdit' and method 'afterTextChanged'");
    target.mTextEdit = Utils.castView(view, R.id.story_add_et_text, "field 'mTextEdit'", EditText.class);
    storyAddEtTextView = view;
    storyAddEtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(storyAddEtTextWatcher);
    target.mDateTimeText = Utils.findRequiredViewAsType(source, R.id.tv_datetime, "field 'mDateTimeText'", TextView.class);
    target.mTagContainer = Utils.findRequiredViewAsType(source, R.id.tag_container, "field 'mTagContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.story_add_tv_tag, "field 'mChooseTagText' and method 'tagClick'");
    target.mChooseTagText = Utils.castView(view, R.id.story_add_tv_tag, "field 'mChooseTagText'", TextView.class);
    storyAddTvTagView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling the target's
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tagClick();
      }
    });
    target.mLocationText = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mLocationText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_permission, "field 'mPermissionText' and method 'permissionClick'");
    target.mPermissionText = Utils.castView(view, R.id.tv_permission, "field 'mPermissionText'", TextView.class);
    tvPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.permissionClick();
      }
    });
    target.mFeedTypeContainer = Utils.findRequiredViewAsType(source, R.id.story_type_container, "field 'mFeedTypeContainer'", LinearLayout.class);
    target.mHierarchyTagContainer = Utils.findRequiredViewAsType(source, R.id.hierarchy_tag_container, "field 'mHierarchyTagContainer'", LinearLayout.class);
    target.mHierarchyDivider = Utils.findRequiredView(source, R.id.hierarchy_divider, "field 'mHierarchyDivider'");
    target.mChooseHierarchyTagText = Utils.findRequiredViewAsType(source, R.id.story_add_hierarchy_tags, "field 'mChooseHierarchyTagText'", TextView.class);
    target.mHierarchyTagView = Utils.findRequiredViewAsType(source, R.id.hierarchy_tags, "field 'mHierarchyTagView'", TagContainerLayout.class);
    target.mTvTypes = Utils.findRequiredViewAsType(source, R.id.tv_types, "field 'mTvTypes'", TextView.class);
    target.mTvSelectParticipants = Utils.findRequiredViewAsType(source, R.id.tv_select_participants, "field 'mTvSelectParticipants'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_participants, "field 'mLlSelectParticipants' and method 'onViewClicked'");
    target.mLlSelectParticipants = Utils.castView(view, R.id.ll_select_participants, "field 'mLlSelectParticipants'", LinearLayout.class);
    llSelectParticipantsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.mSpeechButton = Utils.findRequiredViewAsType(source, R.id.story_add_voice, "field 'mSpeechButton'", SpeechButton.class);
    view = Utils.findRequiredView(source, R.id.ability_layout, "field 'mAbilityLayout' and method 'chooseAbility'");
    target.mAbilityLayout = Utils.castView(view, R.id.ability_layout, "field 'mAbilityLayout'", LinearLayout.class);
    abilityLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseAbility();
      }
    });
    target.mAbilityImg = Utils.findRequiredViewAsType(source, R.id.ability_img, "field 'mAbilityImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.feed_add_datetime_layout, "field 'mDateTimeLayout' and method 'dateTimeClick'");
    target.mDateTimeLayout = Utils.castView(view, R.id.feed_add_datetime_layout, "field 'mDateTimeLayout'", LinearLayout.class);
    feedAddDatetimeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dateTimeClick();
      }
    });
    // Only a method is bound here, with no castView, because the target keeps no field for this
    // view.
    view = Utils.findRequiredView(source, R.id.feed_add_tv_location, "method 'locationClick'");
    feedAddTvLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.locationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.hierarchy_tag_hint_container, "method 'hierarchyTagClick'");
    hierarchyTagHintContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hierarchyTagClick();
      }
    });
  }

  /**
   * Takes the target reference first, then lets the base clear its own bindings. Must run only
   * once, because the saved view fields are null afterwards.
   */
  @Override
  public void unbind() {
    T target = (T) this.target;
    super.unbind();

    // Nulls every target field set in the constructor, so the activity no longer holds these
    // views.
    target.mTextEdit = null;
    target.mDateTimeText = null;
    target.mTagContainer = null;
    target.mChooseTagText = null;
    target.mLocationText = null;
    target.mPermissionText = null;
    target.mFeedTypeContainer = null;
    target.mHierarchyTagContainer = null;
    target.mHierarchyDivider = null;
    target.mChooseHierarchyTagText = null;
    target.mHierarchyTagView = null;
    target.mTvTypes = null;
    target.mTvSelectParticipants = null;
    target.mLlSelectParticipants = null;
    target.mSpeechButton = null;
    target.mAbilityLayout = null;
    target.mAbilityImg = null;
    target.mDateTimeLayout = null;

    ((TextView) storyAddEtTextView).removeTextChangedListener(storyAddEtTextWatcher);
    storyAddEtTextWatcher = null;
    storyAddEtTextView = null;
    // Setting a null listener removes the debouncing listener, which holds the target, from each
    // saved view.
    storyAddTvTagView.setOnClickListener(null);
    storyAddTvTagView = null;
    tvPermissionView.setOnClickListener(null);
    tvPermissionView = null;
    llSelectParticipantsView.setOnClickListener(null);
    llSelectParticipantsView = null;
    abilityLayoutView.setOnClickListener(null);
    abilityLayoutView = null;
    feedAddDatetimeLayoutView.setOnClickListener(null);
    feedAddDatetimeLayoutView = null;
    feedAddTvLocationView.setOnClickListener(null);
    feedAddTvLocationView = null;
    hierarchyTagHintContainerView.setOnClickListener(null);
    hierarchyTagHintContainerView = null;
  }
}
