package com.altavio.modules.view.common.index.ui;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of a main screen's tab bar; the same icon serves both states.
 */
public class MainTabEntity implements CustomTabEntity {
    private final String mTitle;
    private final int mIcon;

    public MainTabEntity(String title, int icon) {
        mTitle = title;
        mIcon = icon;
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return mIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return mIcon;
    }
}
