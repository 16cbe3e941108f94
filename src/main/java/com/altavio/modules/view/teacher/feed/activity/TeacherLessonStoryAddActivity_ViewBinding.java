/*
 * Binds the story-add activity's views from the source view into the target's fields, and attaches
 * one text watcher and three debounced click handlers that forward to the target's methods. The
 * constructor runs the parent binding first, then looks up each required view, so a missing view
 * fails at bind time rather than later. Views that carry listeners are also kept in the
 * view-numbered fields so that unbind can detach exactly those listeners. unbind nulls the
 * target's view fields, removes the watcher and clears the click listeners.
 */
package com.altavio.modules.view.teacher.feed.activity;

import androidx.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.SpeechButton;

public class TeacherLessonStoryAddActivity_ViewBinding<T extends TeacherLessonStoryAddActivity>
        extends BaseHeadActivity_ViewBinding<T> {
    /**
     * Holds the et_text view so unbind can later remove the watcher stored beside it.
     */
    private View view2131952339;
    private TextWatcher view2131952339TextWatcher;
    private View view2131952342;
    private View view2131952344;
    private View view2131952338;

    @UiThread
    public TeacherLessonStoryAddActivity_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        view = Utils.findRequiredView(source, R.id.et_text, "field 'mInputText' and method 'afterTextChanged'");
        target.mInputText = Utils.castView(view, R.id.et_text, "field 'mInputText'", EditText.class);
        view2131952339 = view;
        // Only afterTextChanged is forwarded and the other two callbacks are empty, so the target
        // hears about each edit once, after the text has changed.
        view2131952339TextWatcher = new TextWatcher() {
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
        ((TextView) view).addTextChangedListener(view2131952339TextWatcher);
        target.mDateTimeText = Utils.findRequiredViewAsType(source, R.id.datetime_text, "field 'mDateTimeText'", TextView.class);
        target.mLessonNameText = Utils.findRequiredViewAsType(source, R.id.lesson_name_text, "field 'mLessonNameText'", TextView.class);
        target.mNormalTagContainer = Utils.findRequiredViewAsType(source, R.id.normal_tag_container, "field 'mNormalTagContainer'", LinearLayout.class);
        // findRequiredView followed by castView is used here instead of findRequiredViewAsType
        // because the raw view is also needed to attach the click listener.
        view = Utils.findRequiredView(source, R.id.normal_tag_text, "field 'mNormalTagText' and method 'tagClick'");
        target.mNormalTagText = Utils.castView(view, R.id.normal_tag_text, "field 'mNormalTagText'", TextView.class);
        view2131952342 = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so rapid taps
        // reach tagClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tagClick();
            }
        });
        target.mHierarchyTagContainer = Utils.findRequiredViewAsType(source, R.id.hierarchy_tag_container, "field 'mHierarchyTagContainer'", LinearLayout.class);
        target.mChooseHierarchyTagText = Utils.findRequiredViewAsType(source, R.id.hierarchy_tags_text, "field 'mChooseHierarchyTagText'", TextView.class);
        target.mHierarchyTagView = Utils.findRequiredViewAsType(source, R.id.hierarchy_tags, "field 'mHierarchyTagView'", TagContainerLayout.class);
        target.mHierarchyTagDivider = Utils.findRequiredView(source, R.id.hierarchy_divider, "field 'mHierarchyTagDivider'");
        target.mSpeechButton = Utils.findRequiredViewAsType(source, R.id.story_add_voice, "field 'mSpeechButton'", SpeechButton.class);
        // This view is looked up only for its click handler; no field on the target receives it.
        view = Utils.findRequiredView(source, R.id.hierarchy_tag_hint_container, "method 'hierarchyTagClick'");
        view2131952344 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hierarchyTagClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.icon_class_member, "method 'classMemberClick'");
        view2131952338 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.classMemberClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local first so the field clearing below works on the instance captured
        // before super.unbind() runs.
        T target = this.target;

        super.unbind();

        target.mInputText = null;
        target.mDateTimeText = null;
        target.mLessonNameText = null;
        target.mNormalTagContainer = null;
        target.mNormalTagText = null;
        target.mHierarchyTagContainer = null;
        target.mChooseHierarchyTagText = null;
        target.mHierarchyTagView = null;
        target.mHierarchyTagDivider = null;
        target.mSpeechButton = null;

        ((TextView) view2131952339).removeTextChangedListener(view2131952339TextWatcher);
        view2131952339TextWatcher = null;
        view2131952339 = null;

        // Clearing the listeners drops the anonymous click handlers, each of which holds the
        // target, so these views stop referencing the activity.
        view2131952342.setOnClickListener(null);
        view2131952342 = null;
        view2131952344.setOnClickListener(null);
        view2131952344 = null;
        view2131952338.setOnClickListener(null);
        view2131952338 = null;
    }
}
