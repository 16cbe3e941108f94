/*
 * Shows a web timetable page in a CommonWebFragment so the user can pick a lesson, then hands the
 * choice to a waiting subscriber. createView reads a subscribe id from the intent. It builds
 * request headers from the cached token, the teacher profile id, the school id and a select-mode
 * flag. It also registers this activity as the page's "NativeAPI" JavaScript object. When the page
 * calls selectLesson with JSON, the id and title are emitted through RxRecordUtils under that
 * subscribe id, and the activity finishes.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.appcompat.widget.Toolbar
import com.melsadex.santu.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity
import com.altavio.utils.GsonHelper

/**
 * 选择课程
 */
class TeacherLessonSelectActivity : CommonWebActivity(), JavascriptInterfaceManager.OnAction {
    /**
     * Created anew on each getInterfaceManager call, with this activity as the action handler.
     */
    var mInterfaceManager: JavascriptInterfaceManager? = null
    var fragment : CommonWebFragment? = null
    /**
     * Routes the selected lesson to its subscriber; 0 when the extra is missing.
     */
    private var mSubscribeId: Int = 0

    override fun getInterfaceManager(): JavascriptInterfaceManager? {
        mInterfaceManager = JavascriptInterfaceManager(this)
        mInterfaceManager?.setOnAction(this)
        return mInterfaceManager
    }

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mSubscribeId = intent.getIntExtra("subscribe_id", 0)
        val url = "https://app.school-records.example/h/timetable/"
        fragment =
            CommonWebFragment.getInstance(url, initHeader()
        )
        fragment?.addJavascriptInterface(this,"NativeAPI")
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(R.id.content, fragment!!)
        // commitNow attaches the fragment synchronously, before createView returns.
        beginTransaction.commitNowAllowingStateLoss()
    }
    private fun initHeader(): HashMap<String, String> {
        val header = HashMap<String, String>()
        val token: String = UserCache.THIS.token
        // Header values are read from the caches once, when the page is created.
        header["auth-token"] = token
        header["teacher-id"] = OrgCache.THIS.myProfile.id.toString()
        header["school-id"] = UserCache.THIS.currentSchoolId.toString()
        header["select-mode"] = "true"
        return header
    }


    /**
     * Action events from the interface manager are ignored here.
     */
    override fun onActionEvent(actionId: String?){}

    /**
     * 网页选中课程后回传课程 id 和标题
     */
    @JavascriptInterface
    fun selectLesson(message: String){
        val result: SelectLessonResult = GsonHelper.THIS.gson.fromJson(message, SelectLessonResult::class.java)
        // Missing fields fall back to defaults: {"id":12} becomes Pair(12, ""), and {} becomes
        // Pair(0, "").
        val pair = Pair(result.id ?: 0, result.title ?: "")
        RxRecordUtils.getInstance<Pair<Int, String>>().onNext(mSubscribeId, pair)
        finish()
    }
    /**
     * Gson target for the page's message; the fields are nullable, so absent keys stay null.
     */
    class SelectLessonResult {
        var id: Int? = null
        var title: String? = null
    }

    override fun getHeadTitle(): Int {
        return com.altavio.R.string.newrecord_select_lesson_title
    }

    override fun getLayout(): Int {
        return com.altavio.R.layout.teacher_lesson_select_layout
    }
}
