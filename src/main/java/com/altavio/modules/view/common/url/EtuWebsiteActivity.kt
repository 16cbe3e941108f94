/*
 * Shows a fixed site inside a web fragment and sends the cached user's auth token and current
 * school id as request headers. It plugs into the shared web activity base by supplying a
 * JavaScript interface manager. The base calls createView only after it has obtained that manager,
 * and createView builds the toolbar and fragment. A companion start helper launches the activity
 * with no extras.
 */
package com.altavio.modules.view.common.url

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.modules.cache.UserCache
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity

class EtuWebsiteActivity : CommonWebActivity() {

    lateinit var jsManager: JavascriptInterfaceManager

    /**
     * The base class calls this once from onCreateView. Because the manager is also stored in
     * jsManager, jsManager is only initialized after that call.
     */
    override fun getInterfaceManager(): JavascriptInterfaceManager {
        jsManager = JavascriptInterfaceManager(this)
        return jsManager
    }

    override fun getLayout() = R.layout.common_fragment_content_layout_new
    /**
     * Zero supplies no title resource; the toolbar title is instead set from a string in
     * createView.
     */
    override fun getHeadTitle() = 0

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.run {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(ContextCompat.getColor(this@EtuWebsiteActivity, R.color.black))
        }
        val titleString = getString(R.string.about_amrhino)
        toolBar?.title = titleString
        val fragment =
                CommonWebFragment.getInstance("https://www.company-site.example", initHeader())
        // commitAllowingStateLoss lets the add go through even after state has been saved, and the
        // transaction may then be lost on restore.
        supportFragmentManager.beginTransaction().add(com.melsadex.santu.R.id.content, fragment)
                .commitAllowingStateLoss()
    }


    /**
     * Both values are read when this is called, so they reflect the user and school current when
     * the page opens.
     */
    fun initHeader(): HashMap<String, String> {
        val headerMaps = HashMap<String, String>()
        headerMaps.put("auth-token", UserCache.THIS.token)
        headerMaps.put("school-id", UserService.THIS.currentSchoolId.toString())
        return headerMaps
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, EtuWebsiteActivity::class.java)
            context.startActivity(starter)
        }
    }
}
