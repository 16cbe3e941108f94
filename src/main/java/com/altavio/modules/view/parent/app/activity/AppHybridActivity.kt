/*
 * Hosts a web page inside the common web activity. The toolbar shows the title extra. The url
 * query parameter of the intent's data URI loads in a web fragment that gets the auth token and
 * current school id as request headers. When the intent has no data URI, no fragment is added.
 */
package com.altavio.modules.view.parent.app.activity

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.modules.cache.UserCache
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity

class AppHybridActivity : CommonWebActivity() {
    override fun createView(savedInstanceState: Bundle?, toolbar: Toolbar?) {
        toolbar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolbar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        // A missing title extra becomes an empty title.
        val title = intent.getStringExtra("title") ?: ""
        toolbar?.title = title
        intent.data?.also {
            val url = it.getQueryParameter("url")
            supportFragmentManager?.beginTransaction()?.apply {
                // commitAllowingStateLoss lets the add go through even after the activity state
                // was saved, at the cost of the fragment possibly missing from a restore.
                add(com.melsadex.santu.R.id.content, CommonWebFragment.getInstance(url, initHeader()))
            }?.commitAllowingStateLoss()
        }
    }

    lateinit var jsManager: JavascriptInterfaceManager

    override fun getInterfaceManager(): JavascriptInterfaceManager {
        // Each call builds a new manager and overwrites jsManager, so the field holds the latest
        // one.
        jsManager = JavascriptInterfaceManager(this)
        return jsManager
    }

    /**
     * Values are read at call time, so the headers carry the token and school id current when the
     * fragment is created.
     */
    fun initHeader(): HashMap<String, String> {
        return hashMapOf("auth-token" to UserCache.THIS.getToken(),
                "school-id" to UserService.THIS.getCurrentSchoolId().toString())
    }

    override fun getLayout(): Int {
        return R.layout.common_fragment_content_layout_new
    }

    override fun getHeadTitle(): Int {
        return 0
    }
}
