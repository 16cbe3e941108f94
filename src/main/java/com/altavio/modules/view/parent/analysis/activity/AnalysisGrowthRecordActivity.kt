/*
 * Shows a child's growth record as a web page: createView reads the user id from the launch
 * intent, builds the page address from it, and hosts a CommonWebFragment that loads the page with
 * an auth-token header taken from UserCache. The companion start method is the matching launcher,
 * so the intent key it writes must stay the same as the one createView reads.
 */
package com.altavio.modules.view.parent.analysis.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity

class AnalysisGrowthRecordActivity : CommonWebActivity() {
    internal lateinit var fragment: CommonWebFragment

    private var mInterfaceManager: JavascriptInterfaceManager? = null

    //用户 id
    private var mUserId: Int = 0

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // A missing extra yields 0, and no check follows, so the page is then requested for id 0.
        mUserId = intent.getIntExtra("user_id", 0)

        toolBar?.setNavigationIcon(R.mipmap.icon_close)
        mInterfaceManager = this.javascriptInterfaceManager
        // The id fills the only %s slot, so id 42 gives an address ending in /analysis-child/42/.
        val url = String.format("https://app.platform.example/h/analysis-child/%s/", mUserId.toString())
        fragment = CommonWebFragment.getInstance(url, initHeader())
        fragment.addJavascriptInterface(this, "NativeAPI")
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(com.melsadex.santu.R.id.content, fragment)
        // Commits synchronously, so the fragment is attached before createView returns, and does
        // not throw if the activity state was already saved.
        transaction.commitNowAllowingStateLoss()
    }

    private fun initHeader(): HashMap<String, String> {
        val extraHeaders = HashMap<String, String>()
        extraHeaders["auth-token"] = UserCache.THIS.token
        return extraHeaders
    }

    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        mInterfaceManager = JavascriptInterfaceManager(this)
        return mInterfaceManager
    }

    override fun getHeadTitle(): Int = R.string.title_growth_record

    override fun getLayout(): Int = R.layout.campus_common_fragment_content_layout

    companion object {

        fun start(
            context: Context,
            /*用户id*/
            userId: Int
        ) {
            val intent = Intent(context, AnalysisGrowthRecordActivity::class.java)
                .apply {
                    putExtra("user_id", userId)
                }
            context.startActivity(intent)
        }
    }


}
