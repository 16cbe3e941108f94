/*
 * Hosts a school-creation web page in a common web fragment and lets that page call back into
 * native code. createView loads the page, registers this activity under the name NativeAPI so page
 * script can call didSendOpenSchool, and attaches the fragment. When the page reports a new school
 * as JSON, the id is saved on the server as the last-used school. On success the app switches to
 * the teacher role for that school.
 */
package com.altavio.modules.view.teacher.school.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.service.SchoolService
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Response

class CreateSchoolWebActivity : CommonWebActivity(), JavascriptInterfaceManager.OnAction {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, CreateSchoolWebActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The JSON shape read from the page callback; only id is mapped, and it stays 0 if the JSON
     * lacks it.
     */
    class SchoolId {
        var id: Int = 0
    }

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (toolBar != null) {
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }

        fragment = CommonWebFragment.getInstance("https://app.campus.example/h/open-school?ADTAG=lsapp")
        fragment.addJavascriptInterface(this, "NativeAPI")

        val transaction = supportFragmentManager.beginTransaction()
        // The container id comes from com.melsadex.santu.R, unlike the other resources in this class.
        transaction.add(com.melsadex.santu.R.id.content, fragment)
        // Committing now puts the fragment in place before createView returns, and the state-loss
        // variant does not throw if state was already saved.
        transaction.commitNowAllowingStateLoss()
    }

     var mInterfaceManager: JavascriptInterfaceManager? = null

    /**
     * Each call builds a fresh manager with this activity as its action listener and keeps only
     * the latest one in mInterfaceManager.
     */
    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        mInterfaceManager = JavascriptInterfaceManager(this)
        mInterfaceManager?.setOnAction(this)
        return mInterfaceManager
    }

    override fun onActionEvent(actionId: String?) {

    }

    /**
     * Page script calls this through the NativeAPI bridge on a background thread, so the request
     * is started inside runOnUiThread.
     */
    @JavascriptInterface
    fun didSendOpenSchool(school: String) {

        // For example, a message {"id":42} gives schoolId.id = 42, which is saved as the last
        // school and then passed to the role switch.
        val schoolId = GsonHelper.THIS.gson.fromJson(school, SchoolId::class.java)
        runOnUiThread {
            SchoolService.THIS.updateLastSchool(schoolId.id)
                    .compose(bindToLifecycle())
                    .subscribe(object : DataCallback<Any>() {
                        override fun onSubscribe(disposable: Disposable) {
                            showLoadingDialog()
                        }

                        override fun successful(t: Any?, response: Response<*>?) {
                            // The role switch runs before the loading dialog is dismissed.
                            LetuUtils.switchAppRole(this@CreateSchoolWebActivity, "TEACHER", schoolId.id)
                            dismissDialog()
                        }

                        override fun failed(message: String?, call: Call<Any>?) {
                            dismissDialog()
                            showToast(message)
                        }

                    })
        }
    }



    internal lateinit var fragment: CommonWebFragment

    override fun getHeadTitle() = R.string.title_create_school

    override fun getLayout(): Int = R.layout.common_new_web_activity_layout
}
