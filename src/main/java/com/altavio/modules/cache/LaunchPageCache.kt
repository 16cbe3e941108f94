/*
 * Shows the launch page when no value is stored or when the stored value is below
 * LAUNCH_PAGE_VERSION. setHasShownLaunchPage stores the current constant.
 */
package com.altavio.modules.cache

import com.blankj.utilcode.utils.AppUtils
import com.altavio.MainApplication

object LaunchPageCache {

    /**
     * Raising this constant to 2 makes the launch page show again for users who stored 1, since 1
     * < 2.
     */
    const val LAUNCH_PAGE_VERSION = 1

    var versionName: String = AppUtils.getAppVersionName(MainApplication.getInstance())

    fun setHasShownLaunchPage() {
        MainApplication.getSP().putInt("cache_launch_page", LAUNCH_PAGE_VERSION)
    }

    fun showLaunchPage(): Boolean {
        return if (!MainApplication.getSP().contains("cache_launch_page")) {
            true
        } else MainApplication.getSP().getInt("cache_launch_page") < LAUNCH_PAGE_VERSION
    }
}
