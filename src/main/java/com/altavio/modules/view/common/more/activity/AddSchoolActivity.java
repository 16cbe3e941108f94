package com.altavio.modules.view.common.more.activity;

import android.os.Bundle;

import com.altavio.base.BaseReactActivity;

/**
 * The React component "AddSchoolApp" gets no initial props.
 */
public class AddSchoolActivity extends BaseReactActivity {
    @Override
    public String componentName() {
        return "AddSchoolApp";
    }

    @Override
    public void componentProps(Bundle initProps) {
    }
}
