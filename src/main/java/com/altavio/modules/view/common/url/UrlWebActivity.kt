/*
 * Opens the URL carried in the launching intent's data inside a web fragment. Auth-token and
 * school-id headers are attached only when the URL's host is a listed domain or a subdomain of
 * one. The activity listens to the fragment for title and progress updates and offers a toolbar
 * action that reloads the page. Back presses step through the page's history before the activity
 * finishes. If the intent has no data, no fragment is added.
 */
package com.altavio.modules.view.common.url

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.UserCache
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.utils.LetuUtils

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class UrlWebActivity :
        BaseHeadActivity(),
        CommonWebFragment.OnWebListenter {

    private var mWebFragment: CommonWebFragment? = null

    /**
     * These are the hosts that receive auth headers. They are filled in the initializer, so the
     * list is complete before onCreateView runs.
     */
    private val hosts: java.util.ArrayList<String> = ArrayList<String>()

    init {
        hosts.add("school-site.example")
        hosts.add("company-site.example")
    }

    /**
     * Opens the URL from the intent data in a web fragment; known hosts get the auth headers
     * @param toolBar
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_close)

        //EVENT OPENED FROM A URL
        mWebFragment = intent?.data?.let {
            for (host in hosts) {
                if (it.host == host || it.host.endsWith(".$host")) {
                    return@let CommonWebFragment.getInstance(it.toString(), initHeader())
                }
            }
            return@let CommonWebFragment.getInstance(it.toString())
        } ?: return
        mWebFragment?.setOnWebListenter(this)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(com.melsadex.santu.R.id.content, mWebFragment!!)
        transaction.commitAllowingStateLoss()
    }


    private fun initHeader(): HashMap<String, String> {
        val headerMaps = HashMap<String, String>()
        var token = UserCache.THIS.token
        headerMaps.put("auth-token", token)
        headerMaps.put("school-id", UserService.THIS.getCurrentSchoolId().toString())
        return headerMaps
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add("async")?.setIcon(R.mipmap.icon_refresh_white)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Rapid repeated taps are consumed and do not trigger a reload.
        if (LetuUtils.isFastClick()) {
            return true
        }
        mWebFragment?.reload()
        return super.onOptionsItemSelected(item)
    }


    override fun getLayout(): Int = R.layout.url_text_layout

    override fun getHeadTitle(): Int = 0

    override fun refreshTitle(title: String?) {
        // A title that arrives before the fragment exists is ignored, and a null title clears the
        // toolbar text.
        if (null == mWebFragment) {
            return
        }
        toolbar.title = title?:""
    }

    override fun onProgress(newProgress: Int) {
        // The animated setProgress overload is used only on API 24 and above.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            findViewById<MaterialProgressBar>(R.id.progress).setProgress(newProgress, true);
        } else {
            findViewById<MaterialProgressBar>(R.id.progress).setProgress(newProgress);
        }
    }

    override fun onBackPressed() {
        // Back first walks the page's history, and the activity finishes only when there is
        // nothing left to go back to.
        if (mWebFragment != null) {
            if (mWebFragment!!.canGoBack()) {
                mWebFragment!!.goBack()
            } else {
                finish()
            }
        }
    }
}
