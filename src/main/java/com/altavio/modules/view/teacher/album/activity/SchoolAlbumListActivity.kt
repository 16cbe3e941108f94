/*
 * Shows one folder of the school album as a paged list in which the user can browse, multi-select,
 * rename, delete, create folders and upload media. Each folder is its own instance of this
 * activity, opened through the companion helper with the folder id, and the ROOT id is sent to the
 * service as a null parent. Selection state lives in both mChooseAlbumFiles and each item's
 * isChecked flag, and it drives the bottom operate bar and a menu that is rebuilt through
 * invalidateOptionsMenu. Every change that succeeds on the server ends with autoRefresh, or with a
 * local patch in the case of rename. Uploads run through RxQiniu and then one bulk-create call,
 * with progress shown in a modal dialog that can be cancelled.
 */
package com.altavio.modules.view.teacher.album.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.error.SchoolAlbumBulkCreateError
import com.altavio.modules.network.error.SchoolAlbumEditError
import com.altavio.modules.network.param.CreateSchoolAlbumParam
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.school.album.SchoolAlbumFile
import com.altavio.modules.pojo.school.album.SchoolAlbumResponse
import com.altavio.modules.service.SchoolAlbumService
import com.altavio.modules.view.common.media.activity.ChooseStoryMediaActivity
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.modules.view.teacher.album.adapter.SchoolAlbumListAdapter
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.RxQiniu
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.EndOffsetItemDecoration

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.schoolalbum_list_layout.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the adapter's click listener, so taps and checkbox taps come back here by position in
 * mAlbumFileList.
 */
class SchoolAlbumListActivity : BaseHeadActivity(), SchoolAlbumListAdapter.OnSchoolAlbumClickListener {

    companion object {
        /**
         * Public sentinel folder id that callers pass to open the top level; getParentId maps it
         * to null and initToolbar uses it to pick the fixed title.
         */
        val ROOT_FOLDER_ID = "ROOT"

        /**
         * Limit on trimmed name length used by both the rename and new-folder dialogs; it is also
         * formatted into their hint text.
         */
        private val ALBUM_FILE_NAME_MAX_LENGTH = 15

        /**
         * Caps passed to the media picker, so a single upload batch holds at most 5 images and 1
         * video.
         */
        private val UPLOAD_MEDIA_MAX_IMAGE = 5
        private val UPLOAD_MEDIA_MAX_VIDEO = 1

        /**
         * Starts a new instance for a folder; onCreateView reads back the "title" and "folder_id"
         * extras under these exact keys. onItemClick calls it for a "folder" item, so nested
         * folders stack as separate activities.
         */
        fun openSchoolAlbumFolder(context: Context, title: String, folderId: String) {
            val intent = Intent(context, SchoolAlbumListActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("folder_id", folderId)
            context.startActivity(intent)
        }
    }

    /**
     * Initialised only in initView, which onCreateView skips when the user lacks the view
     * permission.
     */
    private lateinit var mAdapter: SchoolAlbumListAdapter

    /**
     * Backing list shared with the adapter by reference, so it is changed in place (clear/addAll)
     * and then notified, never replaced.
     */
    private var mAlbumFileList: ArrayList<SchoolAlbumFile> = ArrayList()

    /**
     * Either ROOT_FOLDER_ID or a real folder id taken from the intent; read by the toolbar title
     * and by getParentId.
     */
    private var mCurrentFolderId: String? = null

    /**
     * 1-based page of the server list that was loaded last; autoRefresh resets it and loadMoreData
     * moves it forward.
     */
    private var mCurrentPage = 1

    private var mPageTitle: String? = null

    /**
     * Selected items keyed by id, so a file can be selected only once. Being a mutableMapOf it
     * keeps insertion order, and it must stay in step with each item's isChecked flag.
     */
    private val mChooseAlbumFiles = mutableMapOf<String, SchoolAlbumFile>()

    /**
     * Handle of the running upload chain, stored in onSubscribe so that the progress dialog's
     * cancel button can dispose it.
     */
    private var mUploadDisposable: Disposable? = null
    /**
     * Inflated progress layout that updateUploadProgress looks up views in, so it must be set by
     * showUploadProgressDialog before any progress update arrives.
     */
    private var mUploadProgressView: View? = null
    private var mUploadProgressDialog: AlertDialog? = null

    override fun getLayout(): Int {
        return R.layout.schoolalbum_list_layout
    }

    /**
     * Order matters here: the extras must be read before initToolbar, which uses both of them, and
     * the permission check returns before initView and autoRefresh, so a user without view access
     * gets only the message and no list request.
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The isRegistered guard keeps the EventBus from registering this instance twice, and
        // onDestroy undoes the registration under the same guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        mPageTitle = intent.getStringExtra("title")
        mCurrentFolderId = intent.getStringExtra("folder_id")

        initToolbar(toolBar)

        // A user without the "view-album" module sees the no-permission text instead of any data.
        if (!SchoolCache.hasSchoolModule("view-album")) {
            showNoPermissionView()
            return
        }

        initView()

        autoRefresh()
    }

    override fun getHeadTitle(): Int {
        return R.string.school_album_list_title
    }

    /**
     * Makes the back icon and black title; only users with "edit-and-upload-album" get the add
     * icon as overflow icon, matching the items onCreateOptionsMenu adds.
     */
    private fun initToolbar(toolBar: Toolbar?) {
        toolBar?.let {
            it.setNavigationIcon(R.mipmap.icon_back_green_new)
            it.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

            if (SchoolCache.hasSchoolModule("edit-and-upload-album")) {
                it.overflowIcon = ContextCompat.getDrawable(this, R.mipmap.icon_add_green)
            }

            // The top level always shows the fixed album title, while subfolders show the name
            // passed in by openSchoolAlbumFolder.
            it.title = if (ROOT_FOLDER_ID == mCurrentFolderId) {
                getString(R.string.school_album_list_title)
            } else {
                mPageTitle
            }
        }
    }

    /**
     * Sets up the list and swipe-to-refresh. Load-more starts disabled, and refreshComplete turns
     * it on only once the first page shows that more data exists.
     */
    private fun initView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        layoutManager.recycleChildrenOnDetach = true
        recyclerView.layoutManager = layoutManager
        // 添加尾部偏移
        recyclerView.addItemDecoration(EndOffsetItemDecoration(DensityUtil.dip2px(this, 8f)))

        //禁止动画
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The flag passed here is the edit permission, given to the adapter alongside the shared
        // list.
        mAdapter = SchoolAlbumListAdapter(mAlbumFileList, SchoolCache.hasSchoolModule("edit-and-upload-album"))
        mAdapter.setOnLoadMoreListener({ loadMoreData() }, recyclerView)
        mAdapter.isEnableLoadMore = false
        mAdapter.setClickListener(this)
        recyclerView.adapter = mAdapter

        // Pull-to-refresh reloads page 1 and also drops any current selection, through
        // autoRefresh.
        swipeRefreshLayout.setOnRefreshListener { autoRefresh() }
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColor))
    }

    /**
     * Leaves selection mode: it empties the map, hides the operate bar and rebuilds the menu back
     * to add/new-folder. Pass true when the items still carry isChecked flags that must be
     * cleared; autoRefresh passes false because the list is about to be replaced.
     */
    private fun resetOperateContainer(clearCheckStatus: Boolean) {
        mChooseAlbumFiles.clear()
        operateContainer.visibility = View.GONE
        invalidateOptionsMenu()

        // The flags are cleared on an io thread and the adapter is notified on the main thread
        // afterwards, so the map is already empty while checkboxes may still show as checked for a
        // moment.
        if (clearCheckStatus) {
            Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                mAlbumFileList.forEach { schoolAlbumFile -> schoolAlbumFile.isChecked = false }

                emitter.onNext(true)
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { notifyView() }
        }
    }

    /**
     * Toggles one item's selection. checkDoubleClick is false when onItemClick has already run the
     * fast-click check for this same tap.
     */
    private fun onItemCheckboxClick(position: Int, checkDoubleClick: Boolean) {
        if (checkDoubleClick && LetuUtils.isFastClick()) {
            return
        }
        // Selection is only possible for users who can edit, so read-only users never enter
        // selection mode.
        if (!SchoolCache.hasSchoolModule("edit-and-upload-album")) {
            return
        }
        // The map is updated from the flag before it is flipped: a checked item is removed and an
        // unchecked one is added, which keeps map and flags consistent.
        val schoolAlbumFile = mAlbumFileList[position]
        if (schoolAlbumFile.isChecked) {
            mChooseAlbumFiles.remove(schoolAlbumFile.id)
        } else {
            mChooseAlbumFiles[schoolAlbumFile.id] = schoolAlbumFile
        }
        schoolAlbumFile.isChecked = !schoolAlbumFile.isChecked

        // The operate bar shows while at least one item is selected; invalidateOptionsMenu then
        // swaps the menu between add actions and Cancel.
        operateContainer.visibility = if (mChooseAlbumFiles.isEmpty()) View.GONE else View.VISIBLE

        invalidateOptionsMenu()

        // Rename is allowed only for exactly one selection. With 2 or more selected the button is
        // greyed out and its listener is removed; going back to 1 restores it.
        if (mChooseAlbumFiles.size > 1) {
            renameBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.schoolalbum_rename_disable, 0, 0)
            renameBtn.setTextColor(ContextCompat.getColor(this, R.color.school_album_rename_btn_disabled))
            renameBtn.isClickable = false
            renameBtn.setOnClickListener(null)
        } else {
            renameBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.schoolalbum_rename_default, 0, 0)
            renameBtn.setTextColor(ContextCompat.getColor(this, R.color.school_album_rename_btn_default))
            renameBtn.isClickable = true
            renameBtn.setOnClickListener {
                if (LetuUtils.isFastClick()) {
                    return@setOnClickListener
                }

                statisticCountEvent(this@SchoolAlbumListActivity, "rename_click")

                // The listener reads the one item still selected when it is pressed.
                val target = mChooseAlbumFiles.values.firstOrNull() ?: return@setOnClickListener
                showFileRenameDialog(target.id, target.file_name, mAlbumFileList.indexOf(target))
            }
        }

        // The delete listener is set again on every toggle; it acts on whatever is in the map when
        // the dialog is confirmed.
        deleteBtn.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }
            statisticCountEvent(this@SchoolAlbumListActivity, "deleteFile_click")
            showDeleteFileDialog()
        }

        // A full refresh is used so the tapped row's checkbox state is redrawn.
        mAdapter.notifyDataSetChanged()
    }

    override fun onItemCheckboxClick(position: Int) {
        onItemCheckboxClick(position, true)
    }

    /**
     * A plain tap opens a folder or previews a picture or video, but while any item is selected
     * the same tap toggles selection instead. Other file types do nothing.
     */
    override fun onItemClick(position: Int) {
        if (LetuUtils.isFastClick()) {
            return
        }
        if (mChooseAlbumFiles.isEmpty()) {
            val schoolAlbumFile = mAlbumFileList[position]
            when (schoolAlbumFile.file_type) {
                "folder" -> openSchoolAlbumFolder(this, schoolAlbumFile.file_name, schoolAlbumFile.id)
                "picture", "video" -> SchoolAlbumPreviewActivity.startSchoolAlbumPreviewActivity(this, schoolAlbumFile)
                else -> {
                }
            }
        } else {
            // Passes false so the fast-click check done at the top of this method is not run a
            // second time for the same tap.
            onItemCheckboxClick(position, false)
        }
    }

    /**
     * Rebuilt after each invalidateOptionsMenu. With no selection, editors get "add file" and "new
     * folder" (read-only users get nothing); in selection mode the only item is Cancel.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (mChooseAlbumFiles.isEmpty()) {
            if (SchoolCache.hasSchoolModule("edit-and-upload-album") && menu != null) {
                menu.add(R.string.school_album_list_add_file).setOnMenuItemClickListener {
                    if (LetuUtils.isFastClick()) {
                        return@setOnMenuItemClickListener true
                    }
                    statisticCountEvent(this@SchoolAlbumListActivity, "add_click")
                    statisticCountEvent(this@SchoolAlbumListActivity, "uploadPhoto_click")

                    val intent = Intent(this@SchoolAlbumListActivity, ChooseStoryMediaActivity::class.java)
                    // The picker starts with an empty selection and no "original" photo flag; its
                    // result comes back in onActivityResult under MEDIA_SELECT.
                    intent.putExtra("selected_media", ArrayList<Media>())
                    intent.putExtra("is_photo_original", false)
                    intent.putExtra("max_image_selected", UPLOAD_MEDIA_MAX_IMAGE)
                    intent.putExtra("max_video_selected", UPLOAD_MEDIA_MAX_VIDEO)
                    intent.putExtra("save_data_on_close", false)

                    startActivityForResult(intent, C.RequestCode.MEDIA_SELECT)
                    true
                }

                menu.add(R.string.school_album_list_new_folder).setOnMenuItemClickListener {
                    if (LetuUtils.isFastClick()) {
                        return@setOnMenuItemClickListener true
                    }
                    statisticCountEvent(this@SchoolAlbumListActivity, "add_click")
                    statisticCountEvent(this@SchoolAlbumListActivity, "addFolder_click")

                    showNewFolderDialog()
                    true
                }
            }
        } else {
            // Cancel clears both the map and the item flags, because the items stay in the list.
            menu?.add(R.string.cancel)?.apply {
                setOnMenuItemClickListener {
                    if (LetuUtils.isFastClick()) {
                        return@setOnMenuItemClickListener true
                    }
                    resetOperateContainer(true)
                    true
                }
                // Cancel is pinned to the toolbar instead of the overflow, so selection mode can
                // be left in one tap.
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Hides the list, disables pull-to-refresh and shows the permission message in the empty view.
     */
    private fun showNoPermissionView() {
        recyclerView?.visibility = View.GONE
        swipeRefreshLayout.isEnabled = false
        emptyTextView?.text = getString(R.string.school_album_list_no_view_permission)
        emptyTextView?.visibility = View.VISIBLE
    }

    /**
     * Empties the shared list and notifies before showing the no-data text, so no stale rows stay
     * in the adapter. Pull-to-refresh stays enabled so the user can retry.
     */
    private fun showEmptyView() {
        mAlbumFileList.clear()
        notifyView()
        swipeRefreshLayout.isEnabled = true
        emptyTextView?.text = getString(R.string.school_album_list_no_data)
        emptyTextView?.visibility = View.VISIBLE
    }

    /**
     * Also makes the list visible again, which undoes the hiding done by showNoPermissionView.
     */
    private fun hideEmptyView() {
        emptyTextView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    /**
     * Ends both the pull-to-refresh spinner and the adapter's load-more footer; each list request
     * calls it on both success and failure.
     */
    private fun stopLoad() {
        swipeRefreshLayout?.isRefreshing = false
        if (mAdapter != null) {
            mAdapter.loadMoreComplete()
        }
    }

    private fun notifyView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Reloads from page 1 and is the common end point after a successful upload, folder creation
     * or delete. It leaves selection mode first, without touching item flags, since
     * refreshComplete replaces the items.
     */
    internal fun autoRefresh() {
        resetOperateContainer(false)

        recyclerView.scrollToPosition(0)
        // Posted instead of set directly, so the spinner is turned on after the current message,
        // which matters when this runs from onCreateView.
        swipeRefreshLayout?.post { swipeRefreshLayout.isRefreshing = true }
        mCurrentPage = 1

        SchoolAlbumService.getSchoolAlbumList(getParentId(), mCurrentPage)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<SchoolAlbumResponse>() {

                    // A null body skips refreshComplete, so the old list stays as it was and only
                    // the spinner stops.
                    override fun successful(t: SchoolAlbumResponse?, response: Response<*>?) {
                        t?.let { refreshComplete(t) }
                        stopLoad()
                    }

                    override fun failed(message: String?, call: Call<SchoolAlbumResponse>?) {
                        message?.let { showToast(message) }
                        stopLoad()
                    }
                })
    }

    /**
     * Replaces the list contents, switches to the empty view when the page holds no results, and
     * enables load-more only when the total count is greater than one page.
     */
    private fun refreshComplete(response: SchoolAlbumResponse) {
        mAlbumFileList.clear()
        mAlbumFileList.addAll(response.results)
        if (mAlbumFileList.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
            notifyView()
            mAdapter.isEnableLoadMore = response.count > C.Page.PAGE_SIZE
        }
    }

    /**
     * Fetches the next page. The page number is moved forward before the request and moved back on
     * failure, so the next load-more asks for the same page again.
     */
    private fun loadMoreData() {
        SchoolAlbumService.getSchoolAlbumList(getParentId(), ++mCurrentPage)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<SchoolAlbumResponse>() {
                    override fun successful(t: SchoolAlbumResponse?, response: Response<*>?) {
                        t?.let { loadMoreComplete(t) }
                        stopLoad()
                    }

                    override fun failed(message: String?, call: Call<SchoolAlbumResponse>?) {
                        mCurrentPage--
                        message?.let { showToast(message) }
                        stopLoad()
                    }
                })
    }

    /**
     * Appends a page and turns load-more off once the pages loaded cover the total: with count 45
     * and a page size of 20, page 2 gives 40 < 45 and loading stays on, while page 3 gives 60 >=
     * 45 and loading stops.
     */
    private fun loadMoreComplete(response: SchoolAlbumResponse) {
        mAlbumFileList.addAll(response.results)
        notifyView()
        if (mCurrentPage * C.Page.PAGE_SIZE >= response.count) {
            mAdapter.isEnableLoadMore = false
        } else {
            mAdapter.isEnableLoadMore = true
        }
    }

    /**
     * Handles only the media picker's request code; the chosen items and the original flag come
     * back as extras and start an upload when the list is not empty.
     */
    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {

        if (requestCode == C.RequestCode.MEDIA_SELECT && result != null) {
            val isOriginal = result.getBooleanExtra("is_photo_original", false)

            val listSelected = result.getSerializableExtra("selected_media") as List<MediaBean>
            if (!listSelected.isNullOrEmpty()) {
                uploadFile(listSelected, isOriginal)
            }
        }
    }

    /**
     * The top level is sent to the service as a null parent; any other folder is sent by its own
     * id. List, create-folder and upload requests all use this.
     */
    private fun getParentId(): String? {
        return if (ROOT_FOLDER_ID == mCurrentFolderId) {
            null
        } else {
            mCurrentFolderId
        }
    }

    /**
     * Uploads the chosen files through RxQiniu and then registers them all with one
     * bulkCreateAlbum call. Dialog and progress updates reach the main thread through
     * updateUploadProgress and observeOn.
     */
    @SuppressLint("CheckResult")
    private fun uploadFile(listSelected: List<MediaBean>, isOriginal: Boolean) {
        val totalFileCount = listSelected.size

        var uploadedFileCount = 0
        // Integer share of the progress bar per file: 3 files give 98 / 3 = 32 each.
        // updateUploadProgress(100) on success fills the rest of the bar.
        val everyFilePercent = 98 / totalFileCount

        //上传文件
        val progress = object : RxQiniu.QiniuUploadProgress {
            // Starts at 0, because uploadedFileCount is 0 when this object is built. Each
            // onProgress call adds its percent to the running total, and the total is shown as an
            // Int.
            var progress = uploadedFileCount * everyFilePercent.toDouble()

            override fun onProgress(scheduleId: Long, percent: Double) {
                progress += percent
                updateUploadProgress(progress.toInt())
            }

            override fun onUploadFinished(scheduelId: Long, filePath: String?, media: Media?) {
                uploadedFileCount++
            }
        }
        // The file URLs are uploaded, then flatMap turns the returned media list into one
        // CreateSchoolAlbumParam per media, all placed as files under the current folder and
        // school.
        RxQiniu.THIS.uploadFile(0, "SchoolAlbum", listSelected.map { it.url }, isOriginal, everyFilePercent, progress)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { medias ->
                    //添加校园相册文件
                    val createSchoolAlbumParamList = medias.map { media ->
                        CreateSchoolAlbumParam().apply {
                            file_id = media?.media_id
                            file_name = media?.extra?.attrs?.file_name
                            file_type = media?.media_type
                            is_folder = false
                            // getParentId is called on the io thread when the parameters are
                            // built; it only reads mCurrentFolderId.
                            parent_id = getParentId()
                            school_id = UserCache.THIS.currentSchoolId
                            size = media?.extra?.size?.toLong()
                        }
                    }
                    SchoolAlbumService.bulkCreateAlbum(createSchoolAlbumParamList)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallbackWithError<List<SchoolAlbumFile>, SchoolAlbumBulkCreateError>() {

                    // The dialog is shown at subscription, before any progress callback, so
                    // mUploadProgressView exists by the time updateUploadProgress uses it.
                    override fun onSubscribe(disposable: Disposable) {
                        mUploadDisposable = disposable
                        showUploadProgressDialog()
                    }

                    // The bar jumps to 100%, and after 400 ms the dialog closes, a success toast
                    // shows and the list reloads.
                    override fun successful(t: List<SchoolAlbumFile>?, response: Response<*>?) {
                        updateUploadProgress(100)
                        Handler().postDelayed({
                            dismissUploadProgressDialog()
                            showToast(getString(R.string.school_album_list_add_file_success))

                            autoRefresh()
                        }, 400)
                    }

                    override fun failed(message: String?, call: Call<List<SchoolAlbumFile>?>?) {
                        dismissUploadProgressDialog()
                        message?.let { LetuUtils.showAlert(this@SchoolAlbumListActivity, message) }
                    }

                    // 403 shows the forbidden message. 400 parses the error body and shows either
                    // its detail or the first error's reason, depending on whether the current
                    // language is Chinese. Other codes only close the dialog.
                    override fun error(code: Int, error: Error<SchoolAlbumBulkCreateError>?) {
                        dismissUploadProgressDialog()

                        when (code) {
                            403 -> LetuUtils.showAlert(this@SchoolAlbumListActivity, MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    parseErrorContent(it, SchoolAlbumBulkCreateError::class.java)
                                    val messages = it.errors
                                    if (!messages.isNullOrEmpty()) {
                                        LetuUtils.showAlert(this@SchoolAlbumListActivity,
                                                if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Builds a fresh progress dialog for each upload that the user cannot dismiss by back or
     * outside tap; its cancel button both disposes the upload chain and closes the dialog.
     */
    internal fun showUploadProgressDialog() {
        val layoutInflater = LayoutInflater.from(this)
        mUploadProgressView = layoutInflater.inflate(R.layout.schoolalbum_dialog_upload_process, null)

        val btnCancel = mUploadProgressView!!.findViewById<TextView>(com.melsadex.santu.R.id.cancelBtn)
        val progressBar = mUploadProgressView!!.findViewById<ProgressBar>(R.id.progressBar)
        val progressText = mUploadProgressView!!.findViewById<TextView>(R.id.progressText)

        // Resets both the text and the bar to 0% for the new upload.
        progressText.text = "${0}%"
        progressBar.progress = 0

        val builder = AlertDialog.Builder(this, R.style.EtuAlertDialog)
        builder.setView(mUploadProgressView)
        builder.setCancelable(false)
        mUploadProgressDialog = builder.create()

        btnCancel.setOnClickListener {
            if (mUploadDisposable != null && !mUploadDisposable!!.isDisposed) {
                mUploadDisposable!!.dispose()
            }

            mUploadProgressDialog?.dismiss()
        }

        mUploadProgressDialog?.show()
    }

    internal fun dismissUploadProgressDialog() {
        mUploadProgressDialog?.dismiss()
    }

    /**
     * Called from RxQiniu callbacks, so the value is passed through Observable.just and observeOn
     * to reach the progress views on the main thread.
     */
    internal fun updateUploadProgress(progress: Int) {
        Observable.just(progress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {

                    override fun onNext(progress: Int) {
                        // Looks the views up again in the current dialog layout on each update;
                        // this needs showUploadProgressDialog to have run first.
                        val progressBar = mUploadProgressView!!.findViewById<ProgressBar>(R.id.progressBar)
                        val progressText = mUploadProgressView!!.findViewById<TextView>(R.id.progressText)

                        progressText.text = "$progress%"
                        progressBar.progress = progress
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
    }

    /**
     * Dialog with the current name pre-filled and the cursor at its end. Unlike the new-folder
     * dialog it puts no input length filter on the field, so an existing long name is shown in
     * full and has to be shortened before it is accepted.
     */
    private fun showFileRenameDialog(fileId: String, fileName: String, position: Int) {
        val layoutInflater = LayoutInflater.from(this)
        val inputView = layoutInflater.inflate(R.layout.schoolalbum_list_input_file_name, null)

        val titleText = inputView.findViewById<TextView>(R.id.titleText)
        val hintText = inputView.findViewById<TextView>(com.melsadex.santu.R.id.hintText)
        val inputEditText = inputView.findViewById<EditText>(com.melsadex.santu.R.id.inputEditText)
        val sureBtn = inputView.findViewById<TextView>(com.melsadex.santu.R.id.sureBtn)
        val cancelBtn = inputView.findViewById<TextView>(com.melsadex.santu.R.id.cancelBtn)

        titleText.text = getString(R.string.school_album_list_rename)
        hintText.text = String.format(getString(R.string.school_album_list_input_name_hint), ALBUM_FILE_NAME_MAX_LENGTH)
        inputEditText.setText(fileName)
        inputEditText.setSelection(fileName.length)

        val builder = AlertDialog.Builder(this, R.style.EtuAlertDialog)
        builder.setView(inputView)
        builder.setCancelable(false)
        val dialog = builder.create()

        cancelBtn.setOnClickListener { dialog.dismiss() }
        sureBtn.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            val newFileName = inputEditText.text.toString()
            // Blank and whitespace-only names are rejected, and the 15-character limit is checked
            // on the trimmed text, but the untrimmed text is what gets sent.
            if (StringUtils.isEmpty(newFileName.trim())) {
                showToast(getString(R.string.school_album_list_input_name_empty_hint))
                return@setOnClickListener
            }
            if (newFileName.trim().length > ALBUM_FILE_NAME_MAX_LENGTH) {
                showToast(String.format(getString(R.string.school_album_list_input_name_hint), ALBUM_FILE_NAME_MAX_LENGTH))
                return@setOnClickListener
            }

            // The dialog closes as soon as the request starts; the result is reported by
            // renameFile's toasts.
            renameFile(fileId, newFileName, position)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Renames on the server and, on success, patches the local item at the given index instead of
     * reloading, then leaves selection mode.
     */
    private fun renameFile(fileId: String, fileName: String, position: Int) {
        SchoolAlbumService.renameAlbumFile(fileId, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : DataCallbackWithError<SchoolAlbumFile, SchoolAlbumEditError>() {

                    override fun onSubscribe(disposable: Disposable) {
                        showLoadingDialog(getString(R.string.school_album_list_renaming))
                    }

                    override fun successful(t: SchoolAlbumFile?, response: Response<*>?) {
                        dismissDialog()
                        showToast(getString(R.string.school_album_list_rename_success))

                        // Updates only the name and check flag of the item at the position
                        // captured when the dialog opened.
                        mAlbumFileList[position].file_name = fileName
                        mAlbumFileList[position].isChecked = false

                        // false is passed because the only checked item was just cleared above;
                        // notifyView then redraws it.
                        resetOperateContainer(false)
                        notifyView()
                    }

                    override fun failed(message: String?, call: Call<SchoolAlbumFile?>?) {
                        dismissDialog()
                        message?.let { showToast(message) }
                    }

                    // Same 403/400 handling as the upload, shown as toasts instead of alerts.
                    override fun error(code: Int, error: Error<SchoolAlbumEditError>?) {
                        dismissDialog()

                        when (code) {
                            403 -> showToast(MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    parseErrorContent(it, SchoolAlbumEditError::class.java)
                                    val messages = it.errors
                                    if (!messages.isNullOrEmpty()) {
                                        showToast(if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Same input layout as the rename dialog, but opened empty and with a LengthFilter, so typing
     * stops at 15 characters.
     */
    private fun showNewFolderDialog() {
        val layoutInflater = LayoutInflater.from(this)
        val inputView = layoutInflater.inflate(R.layout.schoolalbum_list_input_file_name, null)

        val titleText = inputView.findViewById<TextView>(R.id.titleText)
        val hintText = inputView.findViewById<TextView>(com.melsadex.santu.R.id.hintText)
        val inputEditText = inputView.findViewById<EditText>(com.melsadex.santu.R.id.inputEditText)
        val sureBtn = inputView.findViewById<TextView>(com.melsadex.santu.R.id.sureBtn)
        val cancelBtn = inputView.findViewById<TextView>(com.melsadex.santu.R.id.cancelBtn)

        titleText.text = getString(R.string.school_album_list_new_folder)
        hintText.text = String.format(getString(R.string.school_album_list_input_name_hint), ALBUM_FILE_NAME_MAX_LENGTH)
        inputEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(ALBUM_FILE_NAME_MAX_LENGTH))

        val builder = AlertDialog.Builder(this, R.style.EtuAlertDialog)
        builder.setView(inputView)
        builder.setCancelable(false)
        val dialog = builder.create()

        cancelBtn.setOnClickListener { dialog.dismiss() }
        sureBtn.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            val newFileName = inputEditText.text.toString()
            if (StringUtils.isEmpty(newFileName.trim())) {
                showToast(getString(R.string.school_album_list_input_name_empty_hint))
                return@setOnClickListener
            }
            if (newFileName.trim().length > ALBUM_FILE_NAME_MAX_LENGTH) {
                showToast(String.format(getString(R.string.school_album_list_input_name_hint), ALBUM_FILE_NAME_MAX_LENGTH))
                return@setOnClickListener
            }

            // Sends the untrimmed text, as the rename path does.
            newFolder(newFileName)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Creates a folder under the current parent; on success the list is reloaded, so the new
     * folder appears in the server's order.
     */
    private fun newFolder(name: String) {
        SchoolAlbumService.createFolder(getParentId(), name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : DataCallbackWithError<List<SchoolAlbumFile>, SchoolAlbumBulkCreateError>() {

                    override fun onSubscribe(disposable: Disposable) {
                        showLoadingDialog(getString(R.string.school_album_list_creating_new_folder))
                    }

                    override fun successful(t: List<SchoolAlbumFile>?, response: Response<*>?) {
                        dismissDialog()
                        showToast(getString(R.string.school_album_list_create_new_folder_success))

                        autoRefresh()
                    }

                    override fun failed(message: String?, call: Call<List<SchoolAlbumFile>?>?) {
                        dismissDialog()
                        message?.let { showToast(message) }
                    }

                    override fun error(code: Int, error: Error<SchoolAlbumBulkCreateError>?) {
                        dismissDialog()

                        when (code) {
                            403 -> showToast(MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    parseErrorContent(it, SchoolAlbumBulkCreateError::class.java)
                                    val messages = it.errors
                                    if (!messages.isNullOrEmpty()) {
                                        showToast(if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Asks for confirmation before deleting every selected item.
     */
    private fun showDeleteFileDialog() {
        // A live view of the map's values, so the ids collected on OK are those selected when OK
        // is pressed.
        val selectedAlbumFiles = mChooseAlbumFiles.values
        val builder = EtuDialog.Builder(this)
        builder.title(R.string.tip)
        builder.content(getString(R.string.school_album_list_delete_file_tip))
        builder.positiveText(R.string.ok)
        builder.negativeText(R.string.cancel)
        builder.onNegative(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
            }
        })
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                // Copies the ids out of the selection for the bulk delete request.
                val allSelectedAlbumFileIds = ArrayList<String>()
                selectedAlbumFiles.forEach { selectedAlbumFile -> allSelectedAlbumFileIds.add(selectedAlbumFile.id) }
                deleteAlbumFile(allSelectedAlbumFileIds)
                dialog.dismiss()
            }
        })

        builder.show()
    }

    /**
     * Deletes all given ids in one request. On success autoRefresh reloads the list, which also
     * leaves selection mode.
     */
    private fun deleteAlbumFile(ids: ArrayList<String>) {
        SchoolAlbumService.bulkDeleteAlbumFile(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : DataCallbackWithError<ResponseBody, SchoolAlbumEditError>() {

                    override fun onSubscribe(disposable: Disposable) {
                        showLoadingDialog(getString(R.string.school_album_list_deleting))
                    }

                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                        dismissDialog()
                        showToast(getString(R.string.school_album_list_delete_success))

                        autoRefresh()
                    }

                    override fun failed(message: String?, call: Call<ResponseBody?>?) {
                        dismissDialog()
                        message?.let { showToast(message) }
                    }

                    // Same 403/400 toast handling as rename; other codes only close the loading
                    // dialog.
                    override fun error(code: Int, error: Error<SchoolAlbumEditError>?) {
                        dismissDialog()

                        when (code) {
                            403 -> showToast(MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    parseErrorContent(it, SchoolAlbumEditError::class.java)
                                    val messages = it.errors
                                    if (!messages.isNullOrEmpty()) {
                                        showToast(if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

}
