/*
 * Shows the policy page in a child CommonWebFragment, with approve and decline buttons below it.
 * The page's JavaScript can call openNewPage through the "NativeAPI" bridge. Tapping approve
 * uploads the protocol config. Whether the upload succeeds or fails, afterApprove then sends a new
 * user to the personal info screen and finishes the activity, or posts a "protocol_approve" event
 * for any other user. The flags are read from the arguments that getInstance sets, in
 * onCreateView, before onViewCreated uses them.
 */
package com.altavio.modules.view.common.protocol.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.LinearLayout
import com.melsadex.santu.R as SantuR
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.common.EventMessage
import com.altavio.modules.network.DataCallback
import com.altavio.modules.service.JPushService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.login.activity.LoginActivity
import com.altavio.modules.view.common.login.activity.LoginPersonalInfoActivity
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.utils.GsonHelper
import com.altavio.utils.IntentUtils
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class ProtocolFragment : BaseSupportFragment() {
    /**
     * 是否已经触发过用户同意协议
     */
    private var isApproved: Boolean = false
    /**
     * When true, approving leads to the personal info screen instead of the event.
     */
    private var isNewUser: Boolean = false


    /**
     * The embedded web page; it is created again on each onViewCreated.
     */
    internal var fragment: CommonWebFragment? = null

    override fun getLayout(): Int {
        return R.layout.protocol_fragment_layout
    }

    override fun onCreateView(view: View?, savedInstanceState: Bundle?) {
        val arguments = arguments
        // With no arguments, both flags fall back to false.
        isApproved = arguments?.getBoolean("is_approved", false)?:false
        isNewUser = arguments?.getBoolean("is_new_user", false)?:false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A user who has already approved does not see the button row at all.
        if (isApproved) {
            getView()!!.findViewById<LinearLayout>(R.id.llButton).visibility = View.GONE
        }
        fragment = CommonWebFragment.getInstance("https://sso.company.example/newpolicy.html")
        // Methods marked @JavascriptInterface on this fragment become callable from the page as
        // NativeAPI.
        fragment?.addJavascriptInterface(this@ProtocolFragment, "NativeAPI")
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(SantuR.id.content, fragment!!)
        // commitNow runs the transaction at once instead of queueing it.
        transaction.commitNowAllowingStateLoss()

        // Decline only calls unBindUserDevice; this fragment does nothing else on that tap.
        getView()!!.findViewById<Button>(R.id.btnUnapproved).setOnClickListener { JPushService.THIS.unBindUserDevice() }
        onApprove(isNewUser)
    }

    private fun onApprove(isNewUser:Boolean) {
        getView()!!.findViewById<Button>(R.id.btnApproved).setOnClickListener {
            // bindToLifecycle ties the request to this fragment's lifecycle, so the callbacks are
            // not delivered once that lifecycle has ended.
            UserService.THIS.uploadProtocolConfig()
                    .compose(bindToLifecycle())
                    .subscribe(object : DataCallback<ResponseBody>() {
                        override fun successful(t: ResponseBody?, response: Response<*>) {
                            afterApprove(isNewUser)
                        }

                        override fun failed(errorStr: String?, call: Call<ResponseBody>?) {
                            // A failed upload is handled the same as a success, so the user still
                            // goes on.
                            afterApprove(isNewUser)
                        }
                    })
        }
    }

    internal fun afterApprove(isNewUser:Boolean) {
        //如果是新开社左用户，同意后跳转到info页面
        if (isNewUser) {
            //直接跳转到信息界面

            activity?.let {
                LoginPersonalInfoActivity.openLoginPersonalInfoActivity(it)
                it.finish()
            }
        } else {
            // Existing users are not navigated here; whoever subscribes to "protocol_approve"
            // decides what comes next.
            EventBus.getDefault().post(EventMessage<Any>("protocol_approve"))
        }
    }

    private fun startLoginActivity() {
        startActivity(Intent(activity, LoginActivity::class.java))
        activity?.finish()
    }

    @JavascriptInterface
    fun openNewPage(args: String) {
        // args is JSON such as {"url": ...}, parsed into UrlData; if Gson returns null, nothing
        // opens. The bridge calls this on a WebView thread, not the main thread.
        val data = GsonHelper.THIS.getGson().fromJson<UrlData>(args, UrlData::class.java)
        if (data != null) {
            IntentUtils.openUrl(activity, data.url)
        }
    }

    private inner class UrlData {
        internal var url: String = ""
    }


    companion object {
        /**
         * The bundle keys must match the ones onCreateView reads.
         */
        fun getInstance(isApproved:Boolean, isNewUser:Boolean): ProtocolFragment {
            val fragment = ProtocolFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_approved", isApproved)
            bundle.putBoolean("is_new_user", isNewUser)
            fragment.arguments = bundle
            return fragment
        }
    }
}
