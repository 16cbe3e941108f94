/*
 * Shows the help guide as a web page inside the shared web activity layout. createView styles the
 * toolbar and adds a CommonWebFragment for a fixed help address to the content container. It also
 * clears the unread-help flag in HelpPageCache. No JavaScript interface manager is supplied.
 */
package com.altavio.modules.view.teacher.mine.activity

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.modules.cache.HelpPageCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity

class MineTeacherWebHelpActivity : CommonWebActivity() {
    internal lateinit var fragment: CommonWebFragment

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this,R.color.black))
        fragment = CommonWebFragment.getInstance("https://app.vendor.example/school_guide/")
        // The fragment is committed immediately and still runs if state has already been saved.
        supportFragmentManager.beginTransaction()
                .add(com.melsadex.santu.R.id.content, fragment)
                .commitNowAllowingStateLoss()
        // 阅读了最新的帮助文档，就把未读信息置空
        if (HelpPageCache.showUnread()) {
            // Opening the page counts as reading the latest help, so the unread flag is reset.
            HelpPageCache.setHasRead()
        }
    }

    override fun getLayout(): Int = R.layout.common_new_web_activity_layout

    /**
     * Returning null supplies no JavaScript interface manager to the base web activity.
     */
    override fun getInterfaceManager(): JavascriptInterfaceManager?{
        return null
    }

    override fun getHeadTitle(): Int = R.string.hint_help



}
