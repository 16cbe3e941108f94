/*
 * Shows a local PDF file in a vertically scrolling viewer and, once it has rendered, offers a
 * toolbar action that shares a link to the file over WeChat. A caller builds the Intent with
 * getIntent, and onCreateView reads its four extras back. The file path and file id are required,
 * while an empty name or a zero size is filled in from the file itself. The viewer is set up in
 * one builder chain and started with load(). After that, the load, document-error and page-error
 * listeners drive the screen: the loading state ends and the share item appears, or a toast is
 * shown and the screen may close.
 */
package com.altavio.modules.view.common.attachment.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.blankj.utilcode.utils.FileUtils
import com.melsadex.android.log.MELog
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils
import com.altavio.utils.WXHelper

import android.text.format.Formatter
import android.view.MenuItem

import java.io.File
import java.lang.ref.WeakReference

/**
 * PDF预览页面
 */
class PdfViewerActivity : BaseHeadActivity() {
    /**
     * Expects the layout to hold a PDFView; its parent ViewGroup is handed to initUIShow before
     * any loading state is shown.
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val pdfView = findViewById<PDFView>(R.id.pdfView)
        initUIShow(pdfView.parent as ViewGroup)

        val filePath = intent.getStringExtra("file_absolute_path")
        val fileId = intent.getStringExtra("file_id")
        var fileName: String? = intent.getStringExtra("file_name")
        // Zero is both the default for a missing extra and the trigger for reading the size from
        // the file below.
        var fileSize: Int = intent.getIntExtra("file_size", 0)

        when {
            // Both extras are needed: the path to open the file, the id to build the share URL.
            // Without either, the screen closes at once.
            StringUtils.isEmpty(filePath) || StringUtils.isEmpty(fileId) -> {
                showToast(getString(R.string.hint_get_data_failure))
                finish()
            }
            else -> {
                val pdfFile = File(filePath)
                if (!FileUtils.isFileExists(pdfFile)) {
                    showToast(String.format(getString(R.string.hint_pdf_not_found), filePath))
                    finish()
                    // finish() only schedules the close, so this return stops the viewer from
                    // being set up for a missing file.
                    return
                }
                if (StringUtils.isEmpty(fileName)) {
                    fileName = pdfFile.name
                }
                // For example, a caller passing 0 for a 2048-byte file ends up sharing a size of
                // 2048 bytes, which Formatter.formatFileSize turns into a readable label.
                if (fileSize == 0) {
                    fileSize = pdfFile.length().toInt()
                }

                toolBar?.apply {
                    setNavigationIcon(R.mipmap.icon_back_green_new)
                    setTitleTextColor(ContextCompat.getColor(this@PdfViewerActivity, R.color.black))
                }

                showUILoading()
                val pdfDocument = findViewById<PDFView>(R.id.pdfView).fromFile(pdfFile)
                pdfDocument.apply {
                    enableSwipe(true)
                    swipeHorizontal(false)
                    enableDoubletap(true)
                    defaultPage(0)
                    // The share item is added only here, so it never appears for a document that
                    // failed to load.
                    onLoad(object : OnLoadCompleteListener {
                        override fun loadComplete(nbPages: Int) {
                            dismissUIShow()
                            toolBar?.menu?.add(getString(R.string.hint_pdf_forward))?.setOnMenuItemClickListener {
                                // When isFastClick returns true, the tap is swallowed without
                                // sharing but still reported as handled.
                                if (LetuUtils.isFastClick()) {
                                    return@setOnMenuItemClickListener true
                                }

                                // Uses the application context, so the weak reference does not
                                // point at this Activity. The share carries the URL built from
                                // fileId, the display name and the formatted size.
                                WXHelper.getInstance().setSceneToWx().shareUrl(WeakReference<Context>(applicationContext),
                                        UrlUtils.getUrl(fileId), fileName,
                                        Formatter.formatFileSize(this@PdfViewerActivity, fileSize.toLong()),
                                        R.mipmap.icon_attachment_pdf)

                                true
                            }?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        }
                    })
                    onError(object : OnErrorListener {
                        override fun onError(t: Throwable) {
                            MELog.e(t.localizedMessage)
                            showToast(getString(R.string.hint_pdf_open_error))
                            // On a whole-document failure the local file is deleted before
                            // closing, so the same path fails the existence check next time
                            // instead of reaching the renderer again.
                            FileUtils.deleteFile(pdfFile)
                            finish()
                        }
                    })
                    onPageError(object : OnPageErrorListener {
                        // A bad page only shows a toast; unlike the document error, the screen
                        // stays open.
                        override fun onPageError(page: Int, t: Throwable) {
                            showToast(getString(R.string.hint_pdf_load_page_error))
                        }
                    })
                    enableAnnotationRendering(false)
                    password(null)
                    scrollHandle(null)
                    enableAntialiasing(true)
                    spacing(0)
                    autoSpacing(false)
                    linkHandler(DefaultLinkHandler(findViewById(R.id.pdfView)))
                    // Pages are scaled to the view's width and scrolled vertically, with no
                    // spacing, snapping or fling paging.
                    pageFitPolicy(FitPolicy.WIDTH)
                    fitEachPage(false)
                    pageSnap(false)
                    pageFling(false)
                    nightMode(false)
                }

                // Nothing is rendered until load() is called after the configuration above.
                pdfDocument.load()
            }
        }
    }

    override fun getHeadTitle() = R.string.hint_pdf_title
    override fun getLayout() = R.layout.activity_pdf_viewer_layout

    companion object {

        /**
         * Counterpart of the extras read in onCreateView; the keys here must match those reads
         * exactly.
         */
        fun getIntent(context: Context, absoluteFilePath: String, fileId: String, fileName: String, fileSize: Int) =
                Intent(context, PdfViewerActivity::class.java).apply {
                    putExtra("file_absolute_path", absoluteFilePath)
                    putExtra("file_id", fileId)
                    putExtra("file_name", fileName)
                    putExtra("file_size", fileSize)
                }
    }
}
