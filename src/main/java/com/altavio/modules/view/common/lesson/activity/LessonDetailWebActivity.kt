/*
 * Builds the lesson page address by formatting the lesson id into the campus class detail
 * template. It adds the current user's token and this window's id to the request headers. It then
 * attaches a CommonWebFragment with the activity itself exposed to the page's script as NativeAPI.
 * getInterfaceManager returns a JavascriptInterfaceManager built around this activity.
 */
package com.altavio.modules.view.common.lesson.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.constant.URL
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.modules.view.common.webview.activity.CommonWebActivity

/**
 * Web page of one lesson, opened from a lesson push with "lesson_id" and the page headers in
 * "header_map".
 */
class LessonDetailWebActivity : CommonWebActivity() {

    override fun getHeadTitle(): Int = R.string.lesson_detail

    override fun getLayout(): Int = R.layout.campus_common_fragment_content_layout

    override fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // A missing id gives 0, which is still formatted into the address.
        val lessonId = intent.getIntExtra("lesson_id", 0)
        @Suppress("UNCHECKED_CAST")
        val headers = (intent.getSerializableExtra("header_map") as HashMap<String, String>?) ?: HashMap()
        headers["auth-token"] = UserCache.THIS.token
        headers["window-id"] = getUuid()
        val fragment = CommonWebFragment.getInstance(String.format(URL.Campus.WEB_RESERVE_CLASS_DETAIL, lessonId.toString()), headers)
        fragment.addJavascriptInterface(this, "NativeAPI")
        // commitNow attaches the fragment synchronously, before createView returns.
        supportFragmentManager.beginTransaction()
                .add(com.melsadex.santu.R.id.content, fragment)
                .commitNowAllowingStateLoss()
    }

    override fun getInterfaceManager(): JavascriptInterfaceManager = JavascriptInterfaceManager(this)
}
