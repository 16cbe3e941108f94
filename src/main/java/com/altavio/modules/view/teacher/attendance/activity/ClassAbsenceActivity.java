/*
 * Hosts the React Native screen "ClassAbsenceApp", passing the intent's "class_id" extra to it as
 * the integer prop "classId", which is 0 when the extra is absent.
 */
package com.altavio.modules.view.teacher.attendance.activity;

import android.os.Bundle;

import com.altavio.base.BaseReactActivity;

public class ClassAbsenceActivity extends BaseReactActivity {
    @Override
    public String componentName() {
        return "ClassAbsenceApp";
    }

    @Override
    public void componentProps(Bundle bundle) {
        bundle.putInt("classId", getIntent().getIntExtra("class_id", 0));
    }
}
