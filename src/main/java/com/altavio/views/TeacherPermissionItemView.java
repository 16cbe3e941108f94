/*
 * A single whitelist row showing a name and a checkbox, which reports each checked-state change to
 * one OnCheckedListener. TeacherPermissionChooseView creates these rows, registers itself as
 * listener, and reads or sets the tick through isChecked and setChecked.
 */
package com.altavio.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.altavio.R;

public class TeacherPermissionItemView extends LinearLayout{
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.checkbox)
    AppCompatCheckBox mCheckbox;
    OnCheckedListener mListener;


    public TeacherPermissionItemView(Context context) {
        super(context);
        init();
    }

    /**
     * init has to run first because mName is bound there.
     */
    public TeacherPermissionItemView(Context context, String name) {
        super(context);
        init();
        mName.setText(name);
    }

    public TeacherPermissionItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public TeacherPermissionItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.teacher_permission_item_layout, this, true);
        ButterKnife.bind(this, v);
    }

    public void setListener(OnCheckedListener listener) {
        this.mListener = listener;
    }

    /**
     * Runs for taps and for setChecked calls alike; changes made before setListener are not
     * forwarded.
     */
    @OnCheckedChanged(R.id.checkbox)
    void onChecked(boolean checked) {
        if (mListener != null) {
            mListener.checked(checked);
        }

    }

    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    public void setChecked(boolean check) {
        mCheckbox.setChecked(check);
    }
    /**
     * Implemented by TeacherPermissionChooseView, which receives the new state but not which row
     * changed.
     */
    interface OnCheckedListener {
        void checked(boolean checked);
    }
}
