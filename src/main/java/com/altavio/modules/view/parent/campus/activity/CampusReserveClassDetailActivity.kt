/*
 * Opens a campus detail page in a CommonWebFragment, using the url and title from the intent and
 * exposing itself to the page as "NativeAPI". It adds a fresh window id to the header map, plus an
 * action id when one is given. When the page asks to pop, it posts "campus.schedule.hybrid.pop" on
 * EventBus with the raw args, which CampusReservationActivity forwards to its own page, and then
 * finishes. This activity does not register with EventBus itself.
 */
package com.altavio.modules.view.parent.campus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.common.EventMessage
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import org.greenrobot.eventbus.EventBus

class CampusReserveClassDetailActivity : CommonWebActivity(), JavascriptInterfaceManager.OnAction {

    internal var fragment: CommonWebFragment? = null
    private var mInterfaceManager: JavascriptInterfaceManager? = null
    private var mUid = ""

    /**
     * Returns 0; the toolbar title comes from the "title" extra in createView.
     */
    override fun getHeadTitle(): Int {
        return 0
    }

    override fun getLayout(): Int {
        return R.layout.campus_common_fragment_content_layout
    }

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        val actionId = intent.getStringExtra("action_id")
        toolBar?.setNavigationIcon(R.mipmap.icon_close)
        toolBar?.title = title
        val map = intent.getSerializableExtra("header_map") as HashMap<String, String>
        mUid = getUuid()
        map["window-id"] = mUid
        // action-id is added only when the extra exists, so otherwise the header map has no such
        // key.
        if (actionId != null) {
            map["action-id"] = actionId!!
        }
        mInterfaceManager = javascriptInterfaceManager
        fragment = CommonWebFragment.getInstance(url, map)
        fragment?.addJavascriptInterface(this, "NativeAPI")
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(com.melsadex.santu.R.id.content, fragment!!)
        beginTransaction.commitNowAllowingStateLoss()
    }

    override fun onPopHybridView(args: String) {
        //will pop to detail hybrid
        EventBus.getDefault().post(EventMessage("campus.schedule.hybrid.pop", args))
        finish()
    }

    /**
     * Builds and stores a fresh manager on every call, with this activity as its action listener.
     */
    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        mInterfaceManager = JavascriptInterfaceManager(this)
        mInterfaceManager?.apply {
            setOnAction(this@CampusReserveClassDetailActivity)
        }
        return mInterfaceManager
    }

    override fun onActionEvent(actionId: String?) {
    }
    companion object {
        /**
         * Packs the extras that createView reads back under the same keys.
         */
        fun startActivity(context: Context, url: String?, title: String?, actionId: String?, headersMap: HashMap<String, String>?) {
            val intent = Intent(context, CampusReserveClassDetailActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("action_id", actionId)
            intent.putExtra("header_map", headersMap)
            context.startActivity(intent)
        }
    }
}
