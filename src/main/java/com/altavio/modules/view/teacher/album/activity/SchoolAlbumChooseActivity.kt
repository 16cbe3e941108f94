/*
 * Lets the user browse a paged school album folder by folder and pick up to 30 pictures and 3
 * videos, then posts the picks through EventBus and closes. The selection starts from the "medias"
 * intent extra or saved state and lives in mSelectedMedias. The adapter's checkboxes and the count
 * label mirror it through updateMediaSelectedCount. Opening a folder pushes its id onto
 * mFolderList and reloads page 1, and back pops it. Tapping a file opens a preview screen, and its
 * result updates the same selection.
 */
package com.altavio.modules.view.teacher.album.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.event.record.MediaEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.school.album.SchoolAlbumFile
import com.altavio.modules.pojo.school.album.SchoolAlbumResponse
import com.altavio.modules.service.SchoolAlbumService
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.modules.view.teacher.album.adapter.SchoolAlbumChooseAdapter
import com.altavio.utils.LetuUtils
import com.altavio.utils.dialog.EtuDialog

import kotlinx.android.synthetic.main.school_album_choose_activity_layout.*

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

/**
 * 学校相册选择
 */
class SchoolAlbumChooseActivity : BaseHeadActivity(), BaseQuickAdapter.RequestLoadMoreListener, SchoolAlbumChooseAdapter.OnCheckBoxClickListener {

    companion object {
        /**
         * getParentId maps this marker to null, so the root listing is requested with no parent
         * id.
         */
        val ROOT_FOLDER_ID = "ROOT"
    }

    private var mAdapter: SchoolAlbumChooseAdapter? = null
    /**
     * Null until a folder is opened; null and ROOT both load the root.
     */
    private var mCurrentFolderId: String? = null
    private var mPictureCount: Int = 0
    private var mVideoCount: Int = 0

    /**
     * Next page to request. It grows after each successful load and is reset to 1 when the folder
     * changes.
     */
    private var mCurrentPage: Int = 1
    private var mSelectedMedias: ArrayList<MediaBean> = arrayListOf()
    /**
     * Navigation stack with ROOT at the bottom and the current folder on top.
     */
    private var mFolderList: ArrayList<String> = arrayListOf()

    override fun getLayout(): Int {
        return R.layout.school_album_choose_activity_layout
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (toolBar != null) {
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        mSelectedMedias = intent.getSerializableExtra("medias") as ArrayList<MediaBean>? ?: arrayListOf()
        // Saved state wins over the intent extra, because it holds the selection as it was when
        // the activity was recreated.
        if (savedInstanceState != null) {
            mSelectedMedias = savedInstanceState.getSerializable("medias") as ArrayList<MediaBean>?
                    ?: arrayListOf()
        }
        initView()
        initUIShow(recyclerView)
        showUILoading()
        mCurrentPage = 1
        // ROOT is pushed before the first load so that exit only finishes when back at the root.
        mFolderList.add(ROOT_FOLDER_ID)
        loadData(mCurrentPage)
        setClickListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("medias", mSelectedMedias)
    }

    private fun initView() {
        updateMediaSelectedCount(mSelectedMedias)
        recyclerView.hasFixedSize()
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        mAdapter = SchoolAlbumChooseAdapter(arrayListOf())
        mAdapter?.bindToRecyclerView(recyclerView)
        // Gives the adapter the current selection so that it can show those items as checked.
        mAdapter?.setSelectedMediaIds(mSelectedMedias)
        mAdapter?.setCheckBoxClickListener(this)
        mAdapter?.setOnLoadMoreListener(this, recyclerView)
    }

    override fun onLoadMoreRequested() {
        loadData(mCurrentPage)
    }

    private fun loadData(page: Int) {
        SchoolAlbumService.getSchoolAlbumList(getParentId(), page)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<SchoolAlbumResponse>() {
                    override fun successful(t: SchoolAlbumResponse?, response: Response<*>?) {
                        dismissUIShow()
                        dismissDialog()
                        if (t != null) {
                            // Page 1 replaces the list and later pages append to it.
                            if (page == 1) {
                                mAdapter?.setNewData(t.results)
                            } else {
                                mAdapter?.addData(t.results)
                            }
                            // mCurrentPage still equals page here. For example, with a page size
                            // of 20 and a count of 45, pages 1 and 2 call loadMoreComplete (20 and
                            // 40 are below 45), and page 3 ends paging (60 ≥ 45).
                            if (mCurrentPage * C.Page.PAGE_SIZE >= t.count) {
                                mAdapter?.loadMoreEnd()
                            } else {
                                mAdapter?.loadMoreComplete()
                            }
                            // Only a success advances the page, so after a failure the next
                            // load-more asks for the same page again.
                            mCurrentPage++
                        } else {
                            // A null body is treated like a failed load.
                            mAdapter?.loadMoreFail()
                        }
                    }

                    override fun failed(message: String?, call: Call<SchoolAlbumResponse>?) {
                        dismissUIShow()
                        dismissDialog()
                        mAdapter?.loadMoreFail()
                        if (message != null) {
                            showToast(message)
                        }
                    }
                })
    }

    private fun setClickListener() {
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val file = adapter.getItem(position) as SchoolAlbumFile?
            if (file != null) {
                // A folder resets paging, pushes its id and loads its first page in place.
                if (file.file_type == "folder") {
                    mCurrentPage = 1
                    mCurrentFolderId = file.id
                    showUILoading()
                    mFolderList.add(file.id)
                    loadData(mCurrentPage)
                } else {
                    val intent = Intent(this, SchoolAlbumPreviewActivity::class.java)
                    // Tells the preview whether this file may be picked under the current limits.
                    file.canSelectable = canSelect(file)
                    intent.putExtra("album_file", file)
                    intent.putExtra("select_model", true)
                    // 10001 is matched in onActivityResult to pick up the preview's result.
                    startActivityForResult(intent, 10001)
                }
            }
        }
    }

    private fun updateMediaSelectedCount(selectedMedias: List<MediaBean>) {
        mPictureCount = 0
        mVideoCount = 0
        selectedMedias.forEach {
            // Any type other than "picture" is counted as a video.
            if (it.type == "picture") mPictureCount++ else mVideoCount++
        }
        // The label gets the picture count against 30 and the video count against 3.
        albumSelectDescTV.text = getString(R.string.album_choose_media_title, mPictureCount, 30, mVideoCount, 3)
    }

    private fun getParentId() = if (ROOT_FOLDER_ID == mCurrentFolderId) null else mCurrentFolderId

    /**
     * Returns the new checked state. If the file is refused, a dialog is shown and its state is
     * left unchanged.
     */
    override fun onCheck(file: SchoolAlbumFile): Boolean {
        if (!canSelect(file)) {
            showDoNotSelectDialog(file)
            return false
        }
        file.isChecked = !file.isChecked
        updateSelectedMedias(file)
        updateMediaSelectedCount(mSelectedMedias)
        return file.isChecked
    }

    /**
     * Checking appends a MediaBean. Unchecking removes every entry whose media_id equals the
     * file's file_id, duplicates included.
     */
    private fun updateSelectedMedias(file: SchoolAlbumFile) {
        if (file.isChecked) {
            mSelectedMedias.add(file.toMediaBean())
        } else {
            val iterator = mSelectedMedias.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.media_id == file.file_id) {
                    iterator.remove()
                }
            }
        }
    }


    /**
     * A checked file can always be unchecked. An unchecked video is allowed while fewer than 3 are
     * picked, a picture while fewer than 30, and any other type never. For example, with 30
     * pictures picked, another picture returns false.
     */
    fun canSelect(file: SchoolAlbumFile): Boolean {
        //如果以选中，可以取消
        if (file.isChecked) {
            return true
        }
        var canSelected = true
        when (file.file_type) {
            "video" -> if (mVideoCount == 3) {
                canSelected = false
            }
            "picture" -> if (mPictureCount == 30) {
                canSelected = false
            }
            else -> canSelected = false
        }
        return canSelected
    }

    private fun showDoNotSelectDialog(file: SchoolAlbumFile?) {
        // Unknown or null types get an empty title.
        val title = when (file?.file_type) {
            "video" -> getString(R.string.hint_choose_video_not_more, 3)
            "picture" -> getString(R.string.hint_choose_image_not_more, 30)
            else -> ""
        }
        val builder = EtuDialog.Builder(this)
        builder.title(title)
        builder.positiveText(R.string.ok)
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val item = menu.add(R.string.ok)
            item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Rapid repeat taps are swallowed but still reported as handled.
        if (LetuUtils.isFastClick()) {
            return true
        }
        // Posts the selection as originals, then returns RESULT_OK with the incoming intent and
        // closes.
        val event = MediaEvent()
        event.datas = mSelectedMedias
        event.isPhotoOriginal = true//默认
        EventBus.getDefault().post(event)
        setResult(RESULT_OK, intent)
        finish()
        return true
    }

    override fun getNavigationClick(): View.OnClickListener {
        return View.OnClickListener {
            exit()
        }
    }

    override fun onBackPressed() {
        exit()
    }

    /**
     * 切换返回
     */
    private fun exit() {
        // With only ROOT left the screen closes. Otherwise the top folder is popped and its parent
        // reloads from page 1. For example, a stack of ROOT, A, B becomes ROOT, A, and A is shown.
        if (mFolderList.size <= 1) {
            finish()
        } else {
            mFolderList.removeAt(mFolderList.size - 1)
            mCurrentFolderId = mFolderList[mFolderList.size - 1]
            mCurrentPage = 1
            loadData(mCurrentPage)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            // The preview returns the file under "file", and its isChecked decides whether
            // updateSelectedMedias adds or removes it.
            val file = data?.getSerializableExtra("file") as SchoolAlbumFile?
            if (file != null) {
                updateSelectedMedias(file)
                updateMediaSelectedCount(mSelectedMedias)

                // Finds the row by file_id to redraw it. The result is -1 when that file is not in
                // the pages loaded so far.
                val position = mAdapter?.data?.map { it.file_id }?.indexOf(file.file_id) ?: -1
                if (position != -1) {
                    mAdapter?.notifyItemChanged(position)
                }
            }
        }
    }
}
