/*
 * Tracks the help page's unread mark: showUnread returns true until setHasRead stores false under
 * the same key.
 */
package com.altavio.modules.cache

import com.altavio.MainApplication

object HelpPageCache {

    fun setHasRead() {
        MainApplication.getSP().putBoolean("cache_help_page", false)
    }

    fun showUnread(): Boolean {
        return MainApplication.getSP().getBoolean("cache_help_page", true)
    }
}
