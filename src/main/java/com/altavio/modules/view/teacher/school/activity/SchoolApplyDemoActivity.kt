/*
 * Hosts a demo-application web form in a common web fragment. The school name from the launching
 * intent and the cached user token are sent as request headers when the page loads. This activity
 * is registered as NativeAPI so page script can report the result. When the page reports status 1,
 * a success event is posted on the default EventBus and the screen closes; any other result leaves
 * it open.
 */
package com.altavio.modules.view.teacher.school.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface

import androidx.appcompat.widget.Toolbar

import com.melsadex.santu.R
import com.altavio.modules.cache.UserCache
import com.altavio.modules.event.SchoolTeacherSendApplyDemoSuccessEvent
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.utils.GsonHelper

import org.greenrobot.eventbus.EventBus

class SchoolApplyDemoActivity : CommonWebActivity(), JavascriptInterfaceManager.OnAction {

    companion object {
        fun openSchoolApplyDemoActivity(context: Context, name: String) {
            val intent = Intent(context, SchoolApplyDemoActivity::class.java)
            intent.putExtra("school_name", name)
            context.startActivity(intent)
        }
    }

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The name has to be set before initHeader runs on the next line, because the header map
        // takes its value at that moment; a missing extra becomes an empty string.
        schoolName = intent.getStringExtra("school_name") ?: ""

        fragment = CommonWebFragment.getInstance("https://app.campus.example/h/school-certification/application", initHeader())
        fragment?.addJavascriptInterface(this, "NativeAPI")

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, fragment!!)
        transaction.commitNowAllowingStateLoss()
    }

     var mInterfaceManager: JavascriptInterfaceManager? = null

    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        mInterfaceManager = JavascriptInterfaceManager(this)
        mInterfaceManager?.setOnAction(this)
        return mInterfaceManager
    }

    override fun onActionEvent(actionId: String?) {

    }

    override fun getHeadTitle(): Int {
        return com.altavio.R.string.school_apply_demo_title
    }

    override fun getLayout(): Int = com.altavio.R.layout.school_apply_demo_layout

    var schoolName: String = ""

    /**
     * Builds the page request headers School-Name and auth-token, reading both values at call
     * time.
     */
    private fun initHeader():HashMap<String,String> {
        val map = hashMapOf<String, String>()
        map["School-Name"] = schoolName
        val token = UserCache.THIS.token
        map["auth-token"] = token
        return map
    }

    var fragment: CommonWebFragment? = null

    /**
     * Runs on the JavaScript bridge thread; a message {"status":1} posts the event and finishes,
     * while {"status":0} or a JSON null does nothing.
     */
    @JavascriptInterface
    fun didSendTrailApplication(message: String) {
        val result = GsonHelper.THIS.gson.fromJson(message, SchoolApplyDemoActivity.HandleApplyResult::class.java)
        if (result != null && result.status==1) {
            EventBus.getDefault().post(SchoolTeacherSendApplyDemoSuccessEvent())
            finish()
        }
    }

    /**
     * The result shape read from the page; status stays 0 when the JSON lacks it.
     */
    class HandleApplyResult(){
        var status: Int = 0
    }



}
