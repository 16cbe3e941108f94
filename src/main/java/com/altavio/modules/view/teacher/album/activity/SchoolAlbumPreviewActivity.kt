/*
 * Shows one school album file, passed in the intent, full screen as a zoomable picture or as a
 * video thumbnail with a play button. onCreate reads the extras, then initProgress ties the shared
 * ProgressManager's updates to the spinner, and initView binds the controls and loads the
 * thumbnail through GlideHelper. Once the image is ready, a PhotoViewAttacher is attached. For
 * pictures outside select mode, and only when the school has the "download-album" module, a long
 * press offers to copy the original into a new image file and scan it into the gallery. In select
 * mode, each checkbox toggle sets RESULT_OK with the updated file, and onDestroy releases the
 * progress manager and the traffic dialog.
 */
package com.altavio.modules.view.teacher.album.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.blankj.utilcode.utils.FileUtils
import com.blankj.utilcode.utils.NetworkUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jaeger.library.StatusBarUtil
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.pojo.school.album.SchoolAlbumFile
import com.altavio.modules.view.common.media.activity.VideoPlayerActivity
import com.altavio.modules.view.common.media.activity.VideoPlayerNewActivity
import com.altavio.utils.GlideHelper
import com.altavio.utils.ImageUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.PermissionHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.progress.CircularProgress
import com.altavio.utils.progress.ProgressListener
import com.altavio.utils.progress.ProgressManager
import com.altavio.utils.statistic.statisticCountEvent

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.ArrayList

import uk.co.senab.photoview.PhotoViewAttacher

/**
 * mAlbumFile is non-null once onCreate gets past its null check, because a missing extra finishes
 * the activity before any view setup.
 */
class SchoolAlbumPreviewActivity : BaseActivity() {
    private var mAlbumFile: SchoolAlbumFile? = null

    /**
     * When true, the checkbox is shown and the name is hidden. INVISIBLE keeps the name's layout
     * space. The long-press download is also disabled.
     */
    private var mIsSelectMode: Boolean = false
    /**
     * Only the mobile-traffic warning is kept here so onDestroy can dismiss it. The download and
     * limit dialogs are not tracked.
     */
    private var mDialog: AlertDialog? = null
    private var mProgressManager: ProgressManager? = null
    /**
     * Assigned in onResourceReady, so a new attacher is made each time the image finishes loading.
     */
    private var mAttacher: PhotoViewAttacher? = null

    override fun getLayout(): Int {
        return R.layout.schoolalbum_preview_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        StatusBarUtil.setColor(this, Color.BLACK)

        // The nullable cast yields null when the extra is absent, which the check below turns into
        // a toast and finish.
        mAlbumFile = intent.getSerializableExtra(EXTRA_ALBUM_FILE) as SchoolAlbumFile?
        mIsSelectMode = intent.getBooleanExtra(EXTRA_SELECT_MODE, false)
        // Returning before initProgress leaves mProgressManager null, so onDestroy skips
        // release().
        if (mAlbumFile == null) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }
        initProgress()
        initView()

    }

    private fun initProgress() {
        mProgressManager = ProgressManager.getInstance()
        mProgressManager?.register(MainApplication.getInstance())
        // Any update shows the spinner, and the final update with done = true hides it again.
        mProgressManager?.setProgressListener(object : ProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                findViewById<CircularProgress>(R.id.previewProgress).visibility = View.VISIBLE
                if (done) {
                    findViewById<CircularProgress>(R.id.previewProgress).visibility = View.GONE
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        findViewById<AppCompatCheckBox>(R.id.mediaCheckBox).visibility = if (mIsSelectMode) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.previewName).visibility = if (mIsSelectMode) View.INVISIBLE else View.VISIBLE
        if (mIsSelectMode) {
            // The checkbox starts from the file's own isChecked flag.
            findViewById<AppCompatCheckBox>(R.id.mediaCheckBox).isChecked = mAlbumFile?.isChecked == true
            findViewById<AppCompatCheckBox>(R.id.mediaCheckBox).setOnClickListener {
                mAlbumFile?.run {
                    when {
                        // Each allowed tap flips isChecked and overwrites the result, so the last
                        // state is what the caller receives. For example, isChecked false becomes
                        // true after one tap and false again after two. When canSelectable is
                        // false, the box is forced back to unchecked and the limit dialog explains
                        // why.
                        canSelectable -> {
                            isChecked = !isChecked
                            (findViewById<AppCompatCheckBox>(R.id.mediaCheckBox)).isChecked = isChecked
                            val data = Intent()
                            data.putExtra("file", mAlbumFile)
                            setResult(Activity.RESULT_OK, data)
                        }
                        else -> {
                            findViewById<AppCompatCheckBox>(R.id.mediaCheckBox).isChecked = false
                            showDoNotSelectDialog()
                        }
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.previewBackBtn).setOnClickListener {
            // isFastClick debounces repeated taps so finish() or playback does not run twice.
            if (LetuUtils.isFastClick()) return@setOnClickListener
            finish()
        }
        (findViewById<TextView>(R.id.previewName)).text = mAlbumFile?.file_name ?: ""
        findViewById<ImageView>(R.id.previewVideoPlay).setOnClickListener {
            if (LetuUtils.isFastClick()) return@setOnClickListener
            // Off Wi-Fi, playback waits for the user to confirm. The positive button plays first,
            // then dismisses the dialog.
            if (!NetworkUtils.isWifiConnected(this)) {
                mDialog = EtuDialog.Builder(this)
                        .title(R.string.warm_hint)
                        .content(R.string.hint_watch_will_use_mobile_traffic)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.goon)
                        .onPositive { dialog, _, _ ->
                            playVideo()
                            dialog.dismiss()
                        }.build()
                mDialog?.show()
            } else {
                playVideo()
            }
        }
        (findViewById<ImageView>(R.id.previewVideoPlay)).visibility = if ("video" == mAlbumFile?.file_type) View.VISIBLE else View.GONE
        // The preview loads the thumbnail URL. Saving and playback use the full URL from
        // UrlUtils.getUrl.
        val imagePath: String = UrlUtils.getThumbnailUrl(mAlbumFile?.file_id)
        // The spinner is shown before the load starts, and both Glide callbacks hide it.
        findViewById<CircularProgress>(R.id.previewProgress).visibility = View.VISIBLE
        GlideHelper.showPhotoView(this, imagePath, mAlbumFile?.file_id, findViewById<ImageView>(R.id.previewPhoto), object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                findViewById<CircularProgress>(R.id.previewProgress).visibility = View.GONE
                // Returning false lets Glide continue its normal failure handling on the target.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                findViewById<CircularProgress>(R.id.previewProgress).visibility = View.GONE
                mAttacher = PhotoViewAttacher(findViewById<ImageView>(R.id.previewPhoto))
                // The download long press is wired only for a loaded "picture" file, with the
                // download module enabled and select mode off.
                if (resource != null && "picture" == mAlbumFile?.file_type && SchoolCache.hasSchoolModule("download-album") && !mIsSelectMode) {
                    mAttacher?.let {
                        it.setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(v: View): Boolean {
                                showDownloadPictureDialog(resource)
                                return true
                            }
                        })
                    }
                }
                // Returning false lets Glide still put the drawable into the ImageView.
                return false
            }
        })
    }

    /**
     * Builds a one-item list dialog. Choosing the item records the "savePhoto_click" statistic,
     * starts the save, and closes the dialog.
     */
    private fun showDownloadPictureDialog(drawable: Drawable) {
        val builder = MaterialDialog.Builder(this)
        val items: MutableList<String> = ArrayList()
        items.add(getString(R.string.school_album_list_download_file))
        builder.theme(Theme.LIGHT)
        builder.items(items)
        builder.itemsCallback(object : MaterialDialog.ListCallback {
            override fun onSelection(dialog: MaterialDialog, itemView: View?, which: Int, text: CharSequence?) {
                statisticCountEvent("savePhoto_click")
                saveOriginPhoto(drawable)
                dialog.dismiss()
            }
        })
        builder.show()
    }

    private fun saveOriginPhoto(drawable: Drawable) {
        // The save runs only after WRITE_EXTERNAL_STORAGE is granted. A refusal only shows a
        // toast.
        PermissionHelper.requestPermission(this, object : PermissionHelper.OnPermissionRequest {
            override fun allowed() {
                val originUrl: String = UrlUtils.getUrl(mAlbumFile?.file_id)
                if (StringUtils.isNotEmpty(originUrl)) {
                    // The drawable's minimum width and height are passed as the size to look up
                    // the cached copy of the original URL. An empty original URL skips the save
                    // silently.
                    GlideHelper.getCachePath(this@SchoolAlbumPreviewActivity, originUrl, drawable.minimumWidth, drawable.minimumHeight, object : GlideHelper.ImageCacheCallback {
                        override fun cachePath(key: String, path: String) {
                            val sourceFile = File(path)
                            val des = ImageUtils.createImageFile("EtuSpacetime")
                            // The copy runs only if both the cached file and the newly created
                            // destination exist. Otherwise nothing happens and no message is
                            // shown.
                            if (sourceFile.exists() && des.exists()) {
                                try {
                                    // The false argument overwrites the destination instead of
                                    // appending. A FileNotFoundException from opening the source
                                    // is swallowed with no feedback.
                                    FileUtils.writeFileFromIS(des, FileInputStream(sourceFile), false)
                                    // 通知图库更新
                                    MediaScannerConnection.scanFile(this@SchoolAlbumPreviewActivity, arrayOf(des.absolutePath), null,
                                            MediaScannerConnection.OnScanCompletedListener { path, uri ->
                                                Handler(Looper.getMainLooper()).post(object : Runnable {
                                                    override fun run() {
                                                        // The toast reports the path the scanner received,
                                                        // which is the destination file.
                                                        showToast(MainApplication.getInstance().getString(R.string.hint_has_save_to) + path)
                                                    }
                                                })
                                            })
                                } catch (e: FileNotFoundException) {
                                }
                            }
                        }
                    })
                }
            }

            override fun refused() {
                showToast(getString(R.string.hint_allow_relate_permission))
            }

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    /**
     * Lollipop and newer open VideoPlayerActivity under the "video_url" key. Older versions open
     * VideoPlayerNewActivity under "url". Both receive the same full file URL.
     */
    private fun playVideo() {
        val videoUrl = UrlUtils.getUrl(mAlbumFile?.file_id)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val intent = Intent(applicationContext, VideoPlayerActivity::class.java)
            intent.putExtra("video_url", videoUrl)
            startActivity(intent)
        } else {
            val intent = Intent(this, VideoPlayerNewActivity::class.java)
            intent.putExtra("url", videoUrl)
            startActivity(intent)
        }
    }

    private fun showDoNotSelectDialog() {
        // The limits named are 30 for pictures and 3 for videos. Any other type gets an empty
        // title.
        val tip = when (mAlbumFile?.file_type) {
            "picture" -> getString(R.string.hint_choose_image_not_more, 30)
            "video" -> getString(R.string.hint_choose_video_not_more, 3)
            else -> ""
        }
        EtuDialog.Builder(this)
                .title(tip)
                .positiveText(R.string.ok)
                .onPositive { dialog: AlertDialog, _: View?, _: View? -> dialog.dismiss() }.show()
    }

    override fun onDestroy() {
        findViewById<ImageView>(R.id.previewPhoto).destroyDrawingCache()
        // Dismisses only the Wi-Fi warning if it is still up, so it does not outlive the activity.
        if (mDialog != null && mDialog?.isShowing == true) {
            mDialog?.dismiss()
        }
        // Pairs with register() in initProgress and is skipped when onCreate finished early.
        mProgressManager?.release()
        super.onDestroy()
    }

    companion object {
        /**
         * The launcher below never sets this key, so screens opened through it are always in view
         * mode.
         */
        private const val EXTRA_SELECT_MODE = "select_model"
        private const val EXTRA_ALBUM_FILE = "album_file"
        /**
         * Puts only the album file into the intent and starts the preview from the given context.
         */
        fun startSchoolAlbumPreviewActivity(context: Context, albumFile: SchoolAlbumFile) {
            val intent = Intent(context, SchoolAlbumPreviewActivity::class.java)
            intent.putExtra(EXTRA_ALBUM_FILE, albumFile)
            context.startActivity(intent)
        }
    }
}
