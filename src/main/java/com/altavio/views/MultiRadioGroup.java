/*
 * Keeps one RadioButton checked across a tree of nested layouts, which a plain radio group cannot
 * do because it only tracks direct children. Each button found under an added child gets a shared
 * listener, and a newly checked button makes setCheckedId uncheck the previous one by id. The
 * group then reports the new id to its own listener.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose buttons may sit in nested layouts (several rows); one button is checked at a
 * time across all of them.
 */
public class MultiRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiRadioGroup group, int checkedId);
    }

    /**
     * Id of the button last reported as checked; NO_ID until a button is checked or a checked
     * button is attached.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * True only while setCheckedId unchecks the previous button, so that the listener callback is
     * ignored.
     */
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored, which covers the uncheck setCheckedId performs itself; only a
            // button turning on changes the selection.
            if (mProtectFromCheckedChange || !isChecked) return;
            setCheckedId(button.getId());
        }
    };

    public MultiRadioGroup(Context context) {
        super(context);
    }

    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Walks the whole added subtree so that buttons inside row layouts are found as well.
        attach(child);
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A button needs an id, because setCheckedId finds the previous button again with
            // findViewById.
            if (button.getId() == View.NO_ID) button.setId(View.generateViewId());
            button.setOnCheckedChangeListener(mChildListener);
            // A button that is already checked in the layout becomes the selection, and any button
            // checked before it is turned off.
            if (button.isChecked()) setCheckedId(button.getId());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) attach(group.getChildAt(i));
        }
    }

    private void setCheckedId(int id) {
        // Nothing is unchecked on the first selection or when the same button is checked again,
        // but the listener is still called.
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            View previous = findViewById(mCheckedId);
            if (previous instanceof RadioButton) {
                // The flag is held around setChecked(false) so that the uncheck does not re-enter
                // through mChildListener.
                mProtectFromCheckedChange = true;
                ((RadioButton) previous).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }
}
