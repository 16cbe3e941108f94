/*
 * Base activity for web screens that exposes JavaScript-callable methods. Each method parses its
 * JSON argument with Gson and turns it into a native action: pushing or popping hybrid views,
 * retitling the toolbar, posting window removals over EventBus, showing toasts or opening
 * attachments. onCreateView generates a UUID, asks the subclass for its
 * JavascriptInterfaceManager, and only then calls createView. UI work triggered from JavaScript is
 * posted to the main looper, because WebView invokes these methods off the UI thread.
 */
package com.altavio.modules.view.common.webview.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import androidx.appcompat.widget.Toolbar

import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.view.common.media.activity.VideoPlayerActivity
import com.altavio.modules.view.common.media.activity.VideoPlayerNewActivity
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager
import com.altavio.utils.AttachmentHelper
import com.altavio.utils.GsonHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils

import java.util.UUID

import org.greenrobot.eventbus.EventBus

abstract class CommonWebActivity : BaseHeadActivity() {


    /**
     * Identifier for this activity instance. It stays empty until onCreateView, and getUuid fills
     * it on demand if it is read earlier.
     */
    private var mUuid: String = ""
    private var mJavascriptInterfaceManager: JavascriptInterfaceManager? = null

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mUuid = UUID.randomUUID().toString()
        mJavascriptInterfaceManager = getInterfaceManager()
        createView(savedInstanceState, toolBar)
    }

    /**
     * Methods called from the page's JavaScript
     */
    @JavascriptInterface
    fun pushHybridView(args: String) = onPushHybridView(args)

    @JavascriptInterface
    fun resetTitle(args: String) = onResetTitle(args)

    @JavascriptInterface
    fun popHybridView(args: String) = onPopHybridView(args)

    @JavascriptInterface
    fun removeHybridViews(args: String) {
        // Each id in removeWindowIds becomes its own EventMessage on the default bus. A null parse
        // result or a missing list posts nothing.
        val windowIdsData = GsonHelper.THIS.gson.fromJson(args, WindowIdsData::class.java)
        windowIdsData?.removeWindowIds?.forEach {
            EventBus.getDefault().post(EventMessage(it))
        }
    }

    @JavascriptInterface
    fun toast(args: String) {
        val toastData = GsonHelper.THIS.gson.fromJson(args, ToastData::class.java)
        // The toast is posted to the main looper because showToast touches the UI; a null payload
        // shows nothing.
        if (toastData != null) Handler(Looper.getMainLooper()).post { showToast(toastData.content) }
    }

    @JavascriptInterface
    fun openFile(args: String) {
        val fileData = GsonHelper.THIS.gson.fromJson(args, FileData::class.java)
        if (fileData != null) onOpenFile(fileData.file_id, fileData.name, fileData.size, fileData.type)
    }

    /**
     * For "video", this builds a playable URL from the file id and starts a player with it under
     * the "url" extra. For document types, it calls AttachmentHelper, which uses the file id as
     * the name when name is empty and 0 when size is null. Any other type does nothing.
     */
    open fun onOpenFile(fileId: String?, name: String?, size: Int?, type: String?){
        when (type) {
            "video" -> {
                val url = UrlUtils.getUrl(fileId)
                // Lollipop and newer start VideoPlayerActivity; older versions start
                // VideoPlayerNewActivity.
                val starter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent(this, VideoPlayerActivity::class.java)
                } else {
                    Intent(this, VideoPlayerNewActivity::class.java)
                }
                starter.putExtra("url", url)
                startActivity(starter)
            }
            "pdf", "ppt", "word", "excel" -> {
                AttachmentHelper(this).openFile(type, fileId, if (StringUtils.isEmpty(name)) fileId else name, size?:0)
            }
            else -> {

            }
        }
    }

    /**
     * Read-only access to the manager set in onCreateView. It is null before then, or if the
     * subclass returned null.
     */
    val javascriptInterfaceManager
    get() = mJavascriptInterfaceManager


    /**
     * Methods to override in curent activities
     */
    abstract fun createView(savedInstanceState: Bundle?, toolBar: Toolbar?)

    abstract fun getInterfaceManager(): JavascriptInterfaceManager?

    open fun onPushHybridView(args: String) {
        // By default, the raw JSON is handed to the manager, and nothing happens when the manager
        // is null.
        javascriptInterfaceManager?.pushHybrid(args)
    }

    open fun onResetTitle(args: String) {

        val titleData = GsonHelper.THIS.gson.fromJson(args, TitleData::class.java)
        // The JSON is parsed on the calling thread and the title is applied on the main thread. A
        // null parse result sets the title to null.
        Handler(Looper.getMainLooper()).post(object: Runnable {
            override fun run() {
                toolbar?.title = titleData?.title
            }
        })
    }

    open fun onPopHybridView(args: String) {
        // By default, this closes the activity and ignores args.
        finish()
    }

    fun getUuid(): String {
        // A new id is generated only when the field is empty, so repeated calls return the same
        // value.
        if (StringUtils.isEmpty(mUuid)) {
            mUuid = UUID.randomUUID().toString()
        }
        return mUuid
    }

    private class TitleData{
        var title: String? = null
    }

    private class WindowIdsData{
        var removeWindowIds: List<String>? = null
    }

    private class ToastData{
        var content: String = ""
        var type: String = ""
    }

    /**
     * Field names match the JSON keys that Gson binds by, so renaming a field would stop its value
     * from being parsed.
     */
    private class FileData{
        var file_id: String = ""
        var type: String = ""
        var size: Int? = 0
        var name: String = ""
    }
}
