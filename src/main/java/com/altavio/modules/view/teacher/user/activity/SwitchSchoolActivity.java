/*
 * Hosts the React Native component registered as "SwitchSchoolApp" and passes it no initial props.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.os.Bundle;

import com.altavio.base.BaseReactActivity;

public class SwitchSchoolActivity extends BaseReactActivity {

    @Override
    public String componentName() {
        return "SwitchSchoolApp";
    }

    @Override
    public void componentProps(Bundle bundle) {

    }
}
