/*
 * Web screen for campus reservations. It loads a fixed booking page in a CommonWebFragment, passes
 * the launch header map plus a fresh window id, and exposes itself to the page as "NativeAPI".
 * showBookingList calls from the page go to the JavascriptInterfaceManager when the device is
 * online. Over EventBus it receives "campus.schedule.hybrid.pop" messages, decodes their JSON and
 * forwards them to the page. A message whose action equals its window id finishes the screen. It
 * registers in createView and unregisters in onDestroy.
 */
package com.altavio.modules.view.parent.campus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.webkit.JavascriptInterface
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.utils.NetworkUtils
import com.altavio.R
import com.altavio.common.EventMessage
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.utils.GsonHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CampusReservationActivity : CommonWebActivity(), JavascriptInterfaceManager.OnAction {

    internal var fragment: CommonWebFragment? = null
    private var mInterfaceManager: JavascriptInterfaceManager? = null
    private var mChildId: Int = 0
    private var mSchoolId: Int = 0
    private var mUid = ""

    override fun getHeadTitle(): Int {
        return R.string.title_campus_reservation
    }

    override fun getLayout(): Int {
        return R.layout.campus_common_fragment_content_layout
    }

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // EventBus throws when an already registered subscriber registers again, so a repeated
        // createView unregisters first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)

        toolBar?.setNavigationIcon(R.mipmap.icon_close)
        val map = intent.getSerializableExtra("header_map") as HashMap<String, String>
        // window-id is set to a new uuid so that eventActivityFinish can recognise messages meant
        // for this window. child-id and school-id default to 0 when absent, and toInt throws on
        // non-numeric text.
        mUid = getUuid()
        map["window-id"] = mUid
        mChildId = map["child-id"]?.toInt() ?: 0
        mSchoolId = map["school-id"]?.toInt() ?: 0
        // Reading javascriptInterfaceManager calls the overridden getInterfaceManager below, which
        // builds a new manager wired to this activity.
        mInterfaceManager = javascriptInterfaceManager
        fragment = CommonWebFragment.getInstance("https://app.campus.example/h/timetable/?mode=booking", map)
        fragment?.addJavascriptInterface(this, "NativeAPI")
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(com.melsadex.santu.R.id.content, fragment!!)
        // commitNow adds the fragment synchronously, so it exists by the time createView returns.
        beginTransaction.commitNowAllowingStateLoss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Passes the action popped from a hybrid page on to the web page
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun popHybridView(eventMessage: EventMessage<String>) {
        // Messages with other actions are ignored. A payload without actionID, or one that is not
        // valid JSON, is dropped silently.
        if ("campus.schedule.hybrid.pop" != eventMessage.action) return
        try {
            val popHybrid = GsonHelper.THIS.gson.fromJson<PopHybrid>(eventMessage.data, PopHybrid::class.java)
            popHybrid?.actionID ?: return
            if (null != fragment) {
                fragment?.sendEvent(popHybrid.actionID, popHybrid.actionData)
            }
        } catch (e: Exception) {
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventActivityFinish(eventMessage: EventMessage<String>) {
        // Any EventMessage<String> whose action equals this window's uuid closes the screen.
        if (mUid == eventMessage.action){
            finish()
        }
    }

    /**
     * Exposed to the page under the name NativeAPI. When the device is offline, it shows a network
     * error toast instead of forwarding args.
     */
    @JavascriptInterface
    fun showBookingList(args: String) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.hint_network_error))
            return
        }
        mInterfaceManager?.pushReservationHybrid(args)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Builds and stores a fresh manager on every call, with this activity as its action listener.
     */
    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        mInterfaceManager = JavascriptInterfaceManager(this)
        mInterfaceManager?.apply {
            setOnAction(this@CampusReservationActivity)
        }
        return mInterfaceManager
    }

    override fun onActionEvent(actionId: String?) {
    }

    /**
     * Gson target for pop payloads. The field names must match the JSON keys actionID and
     * actionData.
     */
    private inner class PopHybrid {
        internal var actionID: String? = null
        internal var actionData: Any? = null
    }

    companion object {
        /**
         * The map is stored under "header_map", which createView reads back.
         */
        fun startActivity(context: Context, headersMap: HashMap<String, String>?) {
            val intent = Intent(context, CampusReservationActivity::class.java)
            intent.putExtra("header_map", headersMap)
            context.startActivity(intent)
        }
    }
}
