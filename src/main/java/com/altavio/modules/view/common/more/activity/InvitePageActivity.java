package com.altavio.modules.view.common.more.activity;

import android.os.Bundle;

import com.altavio.base.BaseReactActivity;
import com.altavio.utils.StringUtils;

public class InvitePageActivity extends BaseReactActivity {
    @Override
    public String componentName() {
        return "InviteApp";
    }

    @Override
    public void componentProps(Bundle initProps) {

        // "link" is set only for a non-empty deeplink_url. Otherwise the prop is left out instead
        // of being passed empty.
        if (getIntent() != null && StringUtils.isNotEmpty(getIntent().getStringExtra("deeplink_url"))) {
            initProps.putString("link", getIntent().getStringExtra("deeplink_url"));
        }
    }

}
