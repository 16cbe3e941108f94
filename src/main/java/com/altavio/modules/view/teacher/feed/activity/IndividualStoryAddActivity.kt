/*
 * Lets a teacher write a separate story for each student of one lesson and then queue those
 * stories for background upload. The lesson comes in as an intent extra. Its students are fetched
 * by class ids through UserService, or read from OrgCache by booked ids, and each student gets one
 * FeedRecordSubmit, pre-filled from any saved IndividualStoryDraft. Those records sit in
 * mStudentStoryList, which the adapter shows in the same order, and in mStudentStoryMap keyed by
 * student id. Child screens return through onActivityResult, and media preview reports back
 * through EventBus; both find the record by its list position. On send, the storage permissions
 * are requested and the media files are backed up on an io thread. Then each record with content
 * is completed and posted as an "upload.schedule.add" EventMessage, the drafts are cleared and the
 * screen closes.
 */
package com.altavio.modules.view.teacher.feed.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.constant.C
import com.altavio.modules.cache.MediaCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.param.AbilitySubmit
import com.altavio.modules.network.param.FeedRecordSubmit
import com.altavio.modules.network.param.NoteSubmit
import com.altavio.modules.pojo.ability.Ability
import com.altavio.modules.pojo.draft.IndividualStoryDraft
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.org.OrgClassStudent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.media.activity.MediaPreviewPagerActivity
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.modules.view.common.selector.bean.MediaOriginalEvent
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent
import com.altavio.modules.view.common.slientupload.AddScheduleParam
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile
import com.altavio.modules.view.common.slientupload.UploadScheduleService
import com.altavio.modules.view.common.speech.SpeechManager
import com.altavio.modules.view.common.speech.ui.SpeechDialog
import com.altavio.modules.view.parent.story.activity.ChooseStoryMediaActivity
import com.altavio.modules.view.teacher.ability.activity.AbilityShowListActivity
import com.altavio.modules.view.teacher.feed.adapter.IndividualStoryAdapter
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.DensityUtil
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.PermissionHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UmengUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.EndOffsetItemDecoration
import com.altavio.views.StartOffsetItemDecoration
import com.nispok.snackbar.Snackbar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * @Description 新增个人故事
 */
class IndividualStoryAddActivity : BaseHeadActivity(), IndividualStoryAdapter.OnClickListener {

    /**
     * State for the speech dialog: the row position, the caret position and the focus flag
     * captured in onSpeechToText. The dialog's result callback reads them later, because that
     * callback is created only once.
     */
    private var mItemPosition = 0
    private var mItemTextSelection = 0
    private var mItemFocusable = false
    private var mLesson: Lesson? = null
    /**
     * Rows in adapter order. Every position the adapter or a child screen hands back is an index
     * into this list, so rows are only appended at the end or removed by index.
     */
    private var mStudentStoryList = ArrayList<FeedRecordSubmit>()
    /**
     * Holds the same FeedRecordSubmit objects as the list, keyed by student id in insertion order.
     * finishPage walks its keys to clear each student's draft.
     */
    private var mStudentStoryMap = LinkedHashMap<Int, FeedRecordSubmit>()
    internal var mAdapter: IndividualStoryAdapter? = null
    /**
     * mStudents holds every student of the lesson, and mChoosedStudents holds those that currently
     * have a row. When their sizes differ, the "add students" footer is shown.
     */
    private var mStudents = ArrayList<User>()
    private var mChoosedStudents = HashMap<Int, User>()
    private var mSpeechDialog: SpeechDialog? = null

    override fun getLayout() = R.layout.individual_story_layout

    override fun getHeadTitle() = R.string.individual_story_add_title

    /**
     * Unregisters first because EventBus throws if the same subscriber is registered twice.
     * initData must run before initView so the adapter is built with the list's current contents.
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)

        initData()
        initView()
    }

    fun initData() {
        // A missing lesson shows a toast and closes the screen. Lesson types other than "normal"
        // and "bookable" leave the list empty.
        mLesson = intent.getSerializableExtra("lesson") as Lesson?
        if (mLesson == null) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
        } else {
            when (mLesson?.type) {
                "normal" -> {
                    loadStudentByClassIds()
                }
                "bookable" -> {
                    // Booked students are taken from the local cache, so the list is filled at
                    // once, before initView builds the adapter.
                    val stus = OrgCache.THIS
                            .getUserCacheByIdList(mLesson?.booked_student_ids) as ArrayList<User>
                    mStudents.clear()
                    mChoosedStudents.clear()
                    mStudents.addAll(stus)
                    initListData(mStudents)
                }
            }
        }
    }

    /**
     * Adds one row per student that has no row yet, so a repeated call never duplicates a student.
     * Each row's user list holds just that student's id, and later code reads it back as users[0].
     */
    private fun initListData(students: ArrayList<User>) {
        students.forEach {
            if (!mChoosedStudents.containsKey(it.id)) {
                val submit = FeedRecordSubmit()
                submit.data = NoteSubmit()
                submit.data.users = ArrayList()
                submit.data.users.add(it.id)
                mStudentStoryList.add(submit)
                mStudentStoryMap[it.id] = submit
                mChoosedStudents[it.id] = it

                // Drafts are keyed by lesson id and student id, with lesson id 0 when there is no
                // lesson. Saved text and media are copied into the new row only when they are
                // non-empty.
                val draft = IndividualStoryDraft.getDraft(mLesson?.id ?: 0, it.id)
                if (StringUtils.isNotEmpty(draft.text)) {
                    submit.data.text = draft.text
                }
                if (draft.selectedMediaBeans.isNotEmpty()) {
                    submit.mediaBeans = draft.selectedMediaBeans
                }
            }
        }
    }

    private fun loadStudentByClassIds() {
        showLoadingDialog(getString(R.string.loading))

        // The callback runs on the main thread because the adapter and the dialogs are touched
        // there. If the call fails, the dialog is dismissed and the list stays as it was.
        UserService.THIS.getClassStudentsByClassIds(mLesson?.class_ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<OrgClassStudent>() {
                    override fun successful(t: OrgClassStudent?, response: Response<*>?) {
                        if (t != null) {
                            mStudents.clear()
                            mChoosedStudents.clear()
                            mStudents.addAll(t.distinctStudents)
                            initListData(mStudents)
                        }
                        // The list is refreshed even when the body is null, so the footer state
                        // matches the (possibly unchanged) student counts.
                        notifyView()
                        dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<OrgClassStudent>?) {
                        dismissDialog()
                        showToast(message)
                    }

                })
    }

    fun initView() {
        findViewById<TextView>(R.id.dateTimeText).text = mLesson?.displayDatetime
        findViewById<TextView>(R.id.lessonNameText).text = mLesson?.title

        // 设置返回键
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.icon_close))
        toolbar.title = getString(R.string.individual_story_add_title)
        toolbar.setNavigationOnClickListener {
            finishPage()
        }

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Lets the RecyclerView reuse the children when the layout manager is detached.
        layoutManager.setRecycleChildrenOnDetach(true)
        findViewById<RecyclerView>(R.id.recordList).layoutManager = layoutManager
        // Puts an 8dp light divider between rows. It is followed by end and start offset
        // decorations of 56dp and 8dp.
        findViewById<RecyclerView>(R.id.recordList).addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#f1f4f1")).size(DensityUtil.dip2px(this, 8f)).build())
        findViewById<RecyclerView>(R.id.recordList).addItemDecoration(
                EndOffsetItemDecoration(DensityUtil.dip2px(this, 56f)))
        findViewById<RecyclerView>(R.id.recordList).addItemDecoration(
                StartOffsetItemDecoration(DensityUtil.dip2px(this, 8f)))

        mAdapter = IndividualStoryAdapter(this, mStudentStoryList)
        mAdapter?.listener = this
        findViewById<RecyclerView>(R.id.recordList).adapter = mAdapter

        addFooterView()
    }

    /**
     * The footer is only added when some students still have no row. Its click opens the picker
     * with only those students and an empty pre-chosen list. removeAllFooterView runs before
     * addFooterView so at most one footer exists.
     */
    private fun addFooterView() {
        if (mStudents.size != mChoosedStudents.keys.size) {
            val view = LayoutInflater.from(this).inflate(R.layout.individual_story_list_footer, null)
            view.setOnClickListener {
                if (!LetuUtils.isFastClick()) {
                    UmengUtils.umengPoint(this,
                            "teacher_add_individual_story_add_students")
                    val intent = Intent(this, IndividualStoryStudentSelectActivity::class.java)
                    val students = ArrayList<User>()
                    mStudents.forEach {
                        if (!mChoosedStudents.containsKey(it.id)) {
                            students.add(it)
                        }
                    }
                    intent.putExtra("users", students)
                    intent.putExtra("choosed_user", ArrayList<User>())

                    startActivityForResult(intent, C.RequestCode.INDIVIDUAL_STORY_STUDENT_SELECT)
                }
            }
            mAdapter?.removeAllFooterView()
            mAdapter?.addFooterView(view)
        }
    }

    /**
     * When no row has text or media, the screen closes without asking. Otherwise a confirmation
     * appears, and on OK the draft of every student in mStudentStoryMap is cleared before
     * finishing.
     */
    private fun finishPage() {
        if (!validateData()) {
            finish()
        } else {
            EtuDialog.Builder(this)
                    .content(R.string.confirm_exit)
                    .positiveText(getString(R.string.ok))
                    .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                        override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                            for (it in mStudentStoryMap.keys) {
                                IndividualStoryDraft.clearDraft(mLesson?.id ?: 0, it)
                            }
                            dialog.dismiss()
                            finish()
                        }
                    })
                    .negativeText(getString(R.string.cancel)).show()
        }
    }

    /**
     * True when at least one row has text or media; abilities alone do not count. Both submit and
     * leaving the screen depend on this check.
     */
    private fun validateData(): Boolean {
        return mStudentStoryList.any {
            StringUtils.isNotEmpty(it.data?.text) || it.mediaBeans.isNotEmpty()
        }
    }

    /**
     * Adds a single always-visible "send" item. onOptionsItemSelected treats every item that
     * reaches it as that send action.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.individual_story_send)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A fast repeated click is consumed here without sending anything.
        if (LetuUtils.isFastClick()) {
            return true
        }

        UmengUtils.umengPoint(this, "teacher_add_individual_story_publish")

        submitIndividualStory()

        return super.onOptionsItemSelected(item)
    }

    /**
     * With no content, only a notice is shown. Otherwise permissions and file backup run first
     * (bakFiles on io), and the records are built and posted on the main thread once backup emits.
     */
    private fun submitIndividualStory() {
        if (!validateData()) {
            EtuDialog.Builder(this)
                    .content(R.string.individual_story_empty_content)
                    .positiveText(getString(R.string.ok))
                    .show()
        } else {
            showLoadingDialog()
            bakFiles().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        // bakFiles only ever emits true. Rows with neither text nor media are not
                        // posted, but their drafts are still cleared below together with the rest.
                        override fun onNext(b: Boolean) {
                            if (b) {
                                mStudentStoryList.forEach {
                                    if (StringUtils.isNotEmpty(it.data?.text)
                                            || it.mediaBeans.isNotEmpty()) {
                                        it.data?.parent_visible = true

                                        // Takes the lesson's end time when it cannot be parsed or
                                        // has already passed, and the current minute in UTC
                                        // otherwise. For example, a lesson ending at 16:00 and
                                        // sent at 15:20 is stamped 15:20, while one sent at 17:05
                                        // gets end_at.
                                        val endDate = DateTimeUtils.parseUTCDate(mLesson?.end_at)
                                        val date = Date()
                                        if (endDate == null || date.compareTo(endDate) >= 0) {

                                            it.data?.happened_at = mLesson?.end_at
                                        } else {
                                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                                            it.data?.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(
                                                    format.format(date))
                                        }

                                        it.access = "public"
                                        it.is_behavior = true
                                        // The current school is stored as a string and is parsed
                                        // to the numeric id the record needs.
                                        it.school_id = Integer.parseInt(UserCache.THIS.currentSchool)
                                        it.lesson_id = mLesson?.id ?: 0

                                        // Selected abilities are converted into AbilitySubmit and
                                        // sent as knowledges. abilities and mediaBeans are set to
                                        // null before the record is turned into JSON.
                                        val abilities = ArrayList<AbilitySubmit>()
                                        it.abilities?.forEach {
                                            abilities.add(it.toAbilityPostData())
                                        }
                                        it.knowledges = abilities
                                        it.abilities = null

                                        it.mediaBeans = null

                                        // files and extra.files carry the backed-up copies made by
                                        // bakFiles, while sourceUploadFiles keeps the original
                                        // media urls. Tags and user ids are passed alongside the
                                        // JSON.
                                        val param = AddScheduleParam()
                                        param.buinessType = "feed"
                                        param.files = it.mediaPaths
                                        param.isOriginal = it.isOriginal

                                        val addScheduleExtra = AddScheduleParamExtra()
                                        addScheduleExtra.data = GsonHelper.THIS.gson.toJson(it)
                                        addScheduleExtra.files = it.mediaPaths
                                        addScheduleExtra.tags = it.data.choosedTags
                                        addScheduleExtra.userIds = it.data.users
                                        addScheduleExtra.sourceUploadFiles = it.sourceMediaPaths.map { p -> AddScheduleParamFile().apply { path = p } }
                                        param.extra = addScheduleExtra

                                        EventBus.getDefault().post(
                                                EventMessage("upload.schedule.add", param))
                                    }

                                    IndividualStoryDraft.clearDraft(mLesson?.id ?: 0, it.data.users[0])
                                }

                                dismissDialog()
                                // The loading dialog is dismissed first, and the screen is closed
                                // 300ms later on the main looper.
                                Handler(Looper.getMainLooper()).postDelayed({ finish() }, 300L)
                            }
                        }

                        // A refused permission shows a snackbar asking for access. Any other
                        // error, such as a failed backup, shows the export-failed toast. In both
                        // cases the screen stays open.
                        override fun onError(e: Throwable) {
                            dismissDialog()
                            if (e is PermissionHelper.PermissionRefusedException) {
                                Snackbar.with(this@IndividualStoryAddActivity)
                                        .text(R.string.hint_allow_relate_permission)
                                        .show(this@IndividualStoryAddActivity)
                            } else {
                                showToast(getString(R.string.hint_upload_file_export_fail))
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    /**
     * Requests both storage permissions; the single boolean that request emits decides what
     * follows. Throwing inside flatMap turns a refusal into onError. After that, for each row the
     * media urls are recorded as sourceMediaPaths and mediaPaths is set to the paths of the first
     * list returned by bakUploadFiles. Rows without media get empty lists.
     */
    private fun bakFiles(): Observable<Boolean> {
        return RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap {
                    if (!it) {
                        throw PermissionHelper.PermissionRefusedException()
                    }
                    Observable.create(ObservableOnSubscribe<Boolean> { e ->
                        mStudentStoryList.forEach {
                            val sourceMediaPaths = ArrayList<String>()
                            it.mediaBeans?.forEach {
                                sourceMediaPaths.add(it.url)
                            }
                            it.sourceMediaPaths = sourceMediaPaths
                            it.mediaPaths = UploadScheduleService.THIS.bakUploadFiles(
                                    this, sourceMediaPaths.map { p -> AddScheduleParamFile().apply { path = p } }).first.map { f -> f.path }
                        }
                        e.onNext(true)
                        e.onComplete()
                    })
                }
    }

    /**
     * The back key goes through the same confirm-before-exit flow as the toolbar close icon.
     */
    override fun onBackPressed() {
        finishPage()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    /**
     * Removes the footer when every student has a row and restores it when some are missing, then
     * redraws the whole list.
     */
    private fun notifyView() {
        mAdapter?.let {
            if (mStudents.size == mChoosedStudents.keys.size) {
                it.removeAllFooterView()
            } else if (mStudents.size > mChoosedStudents.keys.size) {
                addFooterView()
            }
            it.notifyDataSetChanged()
        }
    }

    private fun notifyItemChange(position: Int) {
        mAdapter?.notifyItemChanged(position)
    }

    private fun notifyItemDelete(position: Int) {
        mAdapter?.notifyItemRemoved(position)
    }

    /**
     * Each child screen returns the row position it was opened for. That position is used to find
     * the record, and the map entry for the student is pointed at the same object.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
        // 多媒体选择的回传值
            C.RequestCode.MEDIA_SELECT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The media chooser returns the position as the string it was given in
                    // onContinueAddMedia.
                    val position = data.getStringExtra("extra")
                    if (!StringUtils.isEmpty(position)) {
                        val itemPosition = position.toInt()

                        @Suppress("UNCHECKED_CAST")
                        val selectedMediaBeans = data
                                .getSerializableExtra("selected_media") as List<MediaBean>
                        val isPhotoOriginal = data.getBooleanExtra("is_photo_original", false)

                        val submit = mStudentStoryList[itemPosition]
                        submit.mediaBeans = selectedMediaBeans
                        submit.isOriginal = isPhotoOriginal

                        // The student id is the row's first user, or -1 when the row has no user
                        // list.
                        val userId = submit.data?.users?.get(0) ?: -1
                        mStudentStoryMap[userId] = submit
                        notifyItemChange(itemPosition)
                    }
                }
            }
        // 选择学生
            C.RequestCode.INDIVIDUAL_STORY_STUDENT_SELECT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    @Suppress("UNCHECKED_CAST")
                    val choosedStudents = data.getSerializableExtra("choosed_user")
                            as ArrayList<User>
                    // New rows are appended only for students without one. The list and the footer
                    // are refreshed only if at least one row was added.
                    var isAdded = false
                    choosedStudents.let {
                        it.forEach {
                            if (!mChoosedStudents.containsKey(it.id)) {
                                val submit = FeedRecordSubmit()
                                submit.data = NoteSubmit()
                                submit.data.users = ArrayList()
                                submit.data.users.add(it.id)
                                mStudentStoryList.add(submit)
                                mStudentStoryMap[it.id] = submit
                                mChoosedStudents[it.id] = it
                                isAdded = true
                            }
                        }
                        if (isAdded) {
                            notifyView()
                        }
                    }
                }
            }
        // 修改多媒体讯息
            C.RequestCode.INDIVIDUAL_STORY_EDIT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // -1 means the editor returned no position, and then nothing is changed.
                    val position = data.getIntExtra("position", -1)
                    if (position != -1) {
                        val text = data.getStringExtra("text")
                        val isOriginal = data.getBooleanExtra("is_original", false)

                        @Suppress("UNCHECKED_CAST")
                        val medias = data.getSerializableExtra("medias") as ArrayList<MediaBean>

                        val submit = mStudentStoryList[position]
                        submit.data?.text = text
                        submit.mediaBeans = medias
                        submit.isOriginal = isOriginal

                        val userId = submit.data?.users?.get(0) ?: -1
                        mStudentStoryMap[userId] = submit
                        notifyItemChange(position)
                    }
                }
            }
        // 能力绑定的回传值
            C.RequestCode.INDIVIDUAL_SET_ABILITY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    @Suppress("UNCHECKED_CAST")
                    val abilities = data.getSerializableExtra("ability_list") as ArrayList<Ability>

                    // item_position is the position that onSetAbility passed into
                    // AbilityShowListActivity.getIntent.
                    val position = data.getIntExtra("item_position", -1)
                    val submit = mStudentStoryList[position]
                    submit.abilities = abilities
                    notifyItemChange(position)
                }
            }
        }
    }

    /**
     * Rows with text, media or abilities ask for confirmation before deletion; empty rows are
     * removed at once and a hint is shown. Either way the student leaves the list, the map and the
     * chosen set, so the footer offers that student again.
     */
    override fun onDeleteItem(position: Int) {
        if (LetuUtils.isFastClick()) {
            return
        }

        UmengUtils.umengPoint(this, "teacher_add_individual_story_delete")
        val submit = mStudentStoryList[position]
        if (!StringUtils.isEmpty(submit.data!!.text)
                || submit.mediaBeans!!.isNotEmpty()
                || submit.abilities.isNotEmpty()) {
            EtuDialog.Builder(this)
                    .content(R.string.individual_story_confirm_delete)
                    .positiveText(getString(R.string.ok))
                    .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                        override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                            mStudentStoryList.removeAt(position)
                            val userId = submit.data!!.users!![0]
                            mStudentStoryMap.remove(userId)
                            mChoosedStudents.remove(userId)
                            notifyView()
                            dialog.dismiss()
                        }
                    })
                    .negativeText(getString(R.string.cancel)).show()
        } else {
            mStudentStoryList.removeAt(position)
            val userId = submit.data!!.users!![0]
            mStudentStoryMap.remove(userId)
            mChoosedStudents.remove(userId)
            notifyView()
            showToast(getString(R.string.individual_story_choose_student_again_hint))
        }
    }

    /**
     * Opens the ability list with this row's current abilities, or an empty list, and the row
     * position so the result finds its row.
     */
    override fun onSetAbility(position: Int) {
        if (LetuUtils.isFastClick()) {
            return
        }

        UmengUtils.umengPoint(this, "teacher_add_individual_story_bind_ability")
        val submit = mStudentStoryList[position]
        startActivityForResult(AbilityShowListActivity.getIntent(this@IndividualStoryAddActivity,
                position, (submit.abilities ?: ArrayList<Ability>()) as ArrayList<Ability>),
                C.RequestCode.INDIVIDUAL_SET_ABILITY)
    }

    /**
     * Resolves the student from the cache by the row's first user id. The editor receives the
     * name, text, media and original flag, plus the lesson and student ids, and returns them with
     * the position.
     */
    override fun onItemClick(position: Int) {
        if (LetuUtils.isFastClick()) {
            return
        }

        UmengUtils.umengPoint(this, "teacher_add_individual_story_edit")
        val submit = mStudentStoryList[position]
        var user: User? = null
        submit.data?.users?.let {
            user = OrgCache.THIS.getUserCacheById(submit.data!!.users?.get(0))
        }
        val intent = Intent(this, IndividualStoryEditActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("name", user?.name ?: "")
        intent.putExtra("text", submit.data?.text)
        intent.putExtra("is_original", submit.isOriginal)
        intent.putExtra("medias", submit.mediaBeans as Serializable)
        intent.putExtra("lesson_id", mLesson?.id)
        intent.putExtra("student_id", user?.id)
        startActivityForResult(intent, C.RequestCode.INDIVIDUAL_STORY_EDIT)
    }

    /**
     * Does nothing when the row has no media. Otherwise it saves the list and the original flag in
     * MediaCache and builds a url-keyed map in display order. It passes the row position as a
     * string so MediaOriginalEvent and MediaSelectEvent can find this row again.
     */
    override fun onPreviewMedia(itemPosition: Int, mediaPosition: Int) {
        if (LetuUtils.isFastClick()) {
            return
        }

        val submit = mStudentStoryList[itemPosition]
        if (submit.mediaBeans!!.size != 0) {
            MediaCache.THIS.setMediaIsOriginal(submit.isOriginal)
            MediaCache.THIS.saveMediaBeanList(submit.mediaBeans!!)
            val selectedMediaMap = LinkedHashMap<String, MediaBean>()

            submit.mediaBeans!!.forEach {
                selectedMediaMap[it.url!!] = it
            }

            MediaPreviewPagerActivity.openMediaPreviewPagerActivity(this,
                    submit.isOriginal, mediaPosition, selectedMediaMap, itemPosition.toString())
        }
    }

    /**
     * Blocks adding once a row holds 10 media. Otherwise the chooser gets the current selection
     * with separate caps of 8 images and 2 videos.
     */
    override fun onContinueAddMedia(position: Int) {
        if (LetuUtils.isFastClick()) {
            return
        }

        val submit = mStudentStoryList[position]
        if (submit.mediaBeans!!.size >= 10) {
            showToast(getString(R.string.individual_story_add_max_media))
        } else {
            val intent = Intent(this, ChooseStoryMediaActivity::class.java)
            intent.putExtra("selected_media", submit.mediaBeans as Serializable)
            intent.putExtra("is_photo_original", submit.isOriginal)
            intent.putExtra("max_image_selected", MAX_IMAGE_COUNT)
            intent.putExtra("max_video_selected", MAX_VIDEO_COUNT)
            intent.putExtra("extra", position.toString())
            startActivityForResult(intent, C.RequestCode.MEDIA_SELECT)
        }
    }

    /**
     * Saves the target row and caret before listening. The dialog is created once and reused, so
     * its callback always reads these fields instead of capturing the arguments.
     */
    override fun onSpeechToText(position: Int, selectionStart: Int, focus: Boolean) {
        if (LetuUtils.isFastClick()) {
            return
        }

        mItemPosition = position
        mItemTextSelection = selectionStart
        mItemFocusable = focus

        if (mSpeechDialog == null) {
            mSpeechDialog = SpeechDialog(this, object : SpeechManager.OnResult {
                // Inserts the recognized text at the saved caret, but a caret of 0 on non-empty
                // text means the end. For example, text "hello" with caret 0 and result "world"
                // gives "helloworld", and both the caret and textSelectionPosition become 10.
                override fun onResult(result: String?) {
                    val submit = mStudentStoryList[mItemPosition]
                    var selection = mItemTextSelection
                    var text = submit.data?.text ?: ""
                    if (selection == 0 && StringUtils.isNotEmpty(text)) {
                        selection = text.length
                    }

                    val sb = StringBuffer(text)
                    sb.insert(selection, result)
                    submit.data?.text = sb.toString()
                    mItemTextSelection = selection + (result?.length ?: 0)
                    submit.data?.textSelectionPosition = mItemTextSelection
                    val userId = submit.data?.users?.get(0) ?: -1
                    mStudentStoryMap[userId] = submit
                    notifyItemChange(mItemPosition)
                }
            })
        }
        mSpeechDialog?.startListening()
    }

    /**
     * Called while the teacher types in a row. It only stores the text, with no redraw, so the
     * field being edited is not rebuilt.
     */
    override fun onAddText(position: Int, text: String) {
        val submit = mStudentStoryList[position]
        submit.data?.text = text
    }

    /**
     * Sent from the media preview for the row whose position string was passed as extra. A missing
     * or non-numeric extra is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIsOriginalChanged(eventMessage: MediaOriginalEvent) {
        val isOriginal = eventMessage.isOriginal
        val extra = eventMessage.extra
        var position = extra?.toIntOrNull()
        position?.let {
            val submit = mStudentStoryList[position!!]
            submit.isOriginal = isOriginal
            val userId = submit.data?.users?.get(0) ?: -1
            mStudentStoryMap[userId] = submit
        }
    }

    /**
     * Removes every media item with the same url before re-adding it when selected, so a
     * reselected item appears once and moves to the end. Then the whole list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaSelect(eventMessage: MediaSelectEvent) {
        val extra = eventMessage.extra
        val position = extra?.toIntOrNull()
        val mediaBean = eventMessage.mediaBean
        position?.let {
            val submit = mStudentStoryList[position!!]

            val iterator = submit.mediaBeans!!.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().url == mediaBean.url) {
                    iterator.remove()
                }
            }
            if (eventMessage.isSelected) {
                submit.mediaBeans?.add(eventMessage.mediaBean)
            }
            val userId = submit.data?.users?.get(0) ?: -1
            mStudentStoryMap[userId] = submit
            notifyView()
        }
    }

    companion object {

        /**
         * Starts this screen for the given lesson, which initData reads back under the "lesson"
         * key.
         */
        fun openIndividualStoryActivity(context: Context, lesson: Lesson) {
            Intent(context, IndividualStoryAddActivity::class.java).apply {
                putExtra("lesson", lesson)
                context.startActivity(this)
            }
        }

        /**
         * Per-row caps on images and videos passed to the media chooser. The separate 10-item
         * check in onContinueAddMedia equals their sum.
         */
        const val MAX_IMAGE_COUNT = 8
        const val MAX_VIDEO_COUNT = 2
    }
}
