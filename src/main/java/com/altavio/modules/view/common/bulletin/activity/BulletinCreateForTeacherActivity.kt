/*
 * Lets a teacher write a bulletin with a title, text, up to four media items and a set of
 * recipients, then uploads the media and posts it. Recipients come back from SelectTeacherActivity
 * as ids plus a type. handleSelectedConstants turns them into ITag entries in mSelected and shows
 * them as tags in bulletin_tag, whose positions must stay aligned with mSelected. A template event
 * can prefill the title and content and record the template id. On send, createComplete checks the
 * input, uploads the media through RxQiniu, expands the recipients into ids in mPostUsers and
 * calls BulletinService; CreateCompleteObserver receives the result.
 */
package com.altavio.modules.view.common.bulletin.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.ITag
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.event.bulletin.BulletinTemplateUseEvent
import com.altavio.modules.network.model.BulletinModel
import com.altavio.modules.pojo.bulletin.BulletinResult
import com.altavio.modules.service.BulletinService
import com.altavio.modules.view.common.bulletin.fragment.BulletinTemplateFragment
import com.altavio.modules.view.common.media.fragment.MediaItemFragment
import com.altavio.modules.view.teacher.user.activity.SelectTeacherActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.RxQiniu
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.tagview.TagContainerLayout
import com.altavio.views.tagview.TagView
import com.thefinestartist.utils.ui.KeyboardUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.bulletin_create_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 布告创建（老师端使用）
 */
class BulletinCreateForTeacherActivity : BaseHeadActivity() {
    /**
     * Hosted in bulletin_fl_medias. Its medias list is checked on send and on exit, and it
     * receives the MEDIA_SELECT results forwarded from onActivityResult.
     */
    private lateinit var mMediaItemFragment: MediaItemFragment
    /**
     * Position of the highlighted tag in bulletin_tag, or -1 when none is highlighted. It is reset
     * whenever tags are removed or rebuilt, because positions shift.
     */
    private var mCurrentContactPosition = -1
    /**
     * 0 means mSelected holds school roles whose members are expanded on send; 1 means mSelected
     * holds users whose tagId is sent as is. The value comes from the picker's "type" extra.
     */
    private var mDataType = 0
    private var REQUEST_CODE_SELECT_CONSTANTS = 0
    /**
     * Same order as the tags in bulletin_tag, so a tag position is also an index into this list.
     */
    private var mSelected = ArrayList<ITag>()
    /**
     * Rebuilt on each send. The set drops ids that appear more than once, for example a teacher in
     * two selected roles, and keeps the order in which ids were first seen.
     */
    private var mPostUsers = LinkedHashSet<Int>()
    /**
     * Stays null until a type 1 template is applied, and is sent as template_id.
     */
    private var mCurrentTemplateId: Int? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUseTemplate(eventMessage: BulletinTemplateUseEvent) {
        // Events without data are ignored, and only type 1 templates fill the form.
        val template = eventMessage.data ?: return
        if (template.type == 1) {
            val titleView = findViewById<EditText>(R.id.bulletin_tv_title)
            titleView.setText(template.titleWithLanguage)

            val contentView = findViewById<EditText>(R.id.bulletin_et_content)
            contentView.setText(template.contentWithLanguage)

            // Later hand edits to the title or content do not clear this id.
            mCurrentTemplateId = template.id
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        initTemplate()
        initContact()

        findViewById<ImageView>(R.id.bulletin_iv_add_contact).setOnClickListener {
            statisticCountEvent(this@BulletinCreateForTeacherActivity, "selectTeacherPage_view", "source", "schoolNotification")

            // Sends the current tag ids and mDataType so the picker can show the existing
            // selection; the answer arrives in onActivityResult.
            val selectIds = ArrayList(mSelected.map { it.tagId })

            SelectTeacherActivity.getIntent(this, ArrayList(selectIds), mDataType).apply {
                startActivityForResult(this, REQUEST_CODE_SELECT_CONSTANTS)
            }

            KeyboardUtil.hide(findViewById<EditText>(R.id.bulletin_et_content))
        }

        findViewById<EditText>(R.id.bulletin_et_content).addTextChangedListener(ContentTextWatcher())

        mMediaItemFragment = MediaItemFragment()
        mMediaItemFragment.setMaxSelector(4)
        mMediaItemFragment.setOnMediaAdd(object : MediaItemFragment.OnMediaAdd {
            override fun onMediaAdd() {
                statisticCountEvent(this@BulletinCreateForTeacherActivity, "uploadFileListPage_view", "source", "schoolNotification")
                mMediaItemFragment.takeBulletinPictures()

                KeyboardUtil.hide(findViewById<EditText>(R.id.bulletin_et_content))
            }
        })

        // Commits synchronously so the media fragment is attached before this method returns.
        supportFragmentManager.beginTransaction().run {
            add(R.id.bulletin_fl_medias, mMediaItemFragment)
            commitNowAllowingStateLoss()
        }

        // The toolbar back arrow goes through finishPage, like the hardware back key, so a draft
        // is not dropped without asking.
        getToolbar().setNavigationOnClickListener { finishPage() }
        getToolbar().setNavigationIcon(R.mipmap.icon_back_green_new)
        getToolbar().setTitleTextColor(Color.parseColor("#212121"))
    }

    private fun initTemplate() {
        supportFragmentManager.beginTransaction().run {
            add(R.id.templateContainer, BulletinTemplateFragment.getInstance(1))
            commitNowAllowingStateLoss()
        }
    }

    private fun setSelectedTag(position: Int) {
        val tag = bulletin_tag.getTagView(position)
        // Only the highlighted tag shows its cross, so removing a tag takes a tap to highlight it,
        // then a tap on the cross.
        tag.enableCross = true
        tag.setTagBackgroundColor(ContextCompat.getColor(this, R.color.baseColor))
        tag.setTagTextColor(Color.WHITE)
        tag.postInvalidate()
        tag.requestLayout()
    }

    private fun setUnSelectedTag(position: Int) {
        val tag = bulletin_tag.getTagView(position)
        tag.enableCross = false
        tag.setTagBackgroundColor(Color.parseColor("#f1f4f1"))
        tag.setTagTextColor(ContextCompat.getColor(this, R.color.baseColor))
        tag.postInvalidate()
        tag.requestLayout()
    }

    private fun initContact() {
        bulletin_tag.setIsTagViewClickable(true)
        bulletin_tag.tagBackgroundColor = Color.parseColor("#f1f4f1")
        bulletin_tag.tagTextColor = ContextCompat.getColor(this, R.color.baseColor)

        bulletin_tag.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagLongClick(position: Int, text: String) {
            }

            override fun onTagClick(position: Int, text: String) {
                // Toggles the highlight on one tag at a time. Example: with none highlighted,
                // tapping 2 highlights it; tapping 2 again clears it back to -1; tapping 4 while 2
                // is highlighted moves the highlight to 4 and restores 2.
                mCurrentContactPosition = if (mCurrentContactPosition == -1) {
                    setSelectedTag(position)
                    position
                } else {
                    if (mCurrentContactPosition == position) {
                        setUnSelectedTag(position)
                        -1
                    } else {
                        setSelectedTag(position)
                        setUnSelectedTag(mCurrentContactPosition)
                        position
                    }
                }
            }

            override fun onTagCrossClick(position: Int) {
                // Removes the entry at the same index as the tag, which keeps mSelected aligned
                // with the tags. Example: with tags [A, B, C], the cross on position 1 removes B
                // from both.
                if (!mSelected.isEmpty()) {
                    for ((index, it) in mSelected.withIndex()) {
                        if (index == position) {
                            mSelected.remove(it)
                            break
                        }
                    }
                }
                bulletin_tag.removeTag(position)

                // Positions after the removed tag have shifted, so no highlight is kept.
                mCurrentContactPosition = -1
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SELECT_CONSTANTS -> {
                // A cancelled picker leaves the current selection unchanged.
                if (resultCode != Activity.RESULT_OK)
                    return

                // When the extra is missing, the type falls back to 0, which means roles.
                mDataType = data?.getIntExtra("type", 0) ?: 0
                // The returned ids replace the whole selection; they are not merged with it.
                handleSelectedConstants(data?.getIntegerArrayListExtra("selected_ids") as ArrayList<Int>)
            }
            C.RequestCode.MEDIA_SELECT -> {
                // The media picker's result reaches this activity, so it is passed on to the
                // fragment that started the pick.
                mMediaItemFragment.onActivityResult(requestCode, resultCode, data)
            }
            else -> {
            }
        }
    }

    private fun handleSelectedConstants(ids: ArrayList<Int>) {
        when (mDataType) {
            0 -> {
                // For type 0, ids are looked up as school roles, and ids with no matching role are
                // skipped.
                mSelected.clear()

                for (element in ids) {
                    val role = SchoolCache.getSchoolRoleById(element)
                    if (role != null) {
                        mSelected.add(role)
                    }
                }
            }
            1 -> {
                // For type 1, each id is mapped to an OrgCache user, and the order of ids is kept.
                mSelected = ArrayList(ids.map {
                    OrgCache.THIS.getUserById(it)
                })
            }
        }

        // Tags are rebuilt from scratch so that tag i always shows mSelected[i].
        bulletin_tag.removeAllTags()
        mCurrentContactPosition = -1

        var index = 0
        mSelected.forEach {
            bulletin_tag.addTag(it.tagName, index)
            index++
        }

        bulletin_tag.visibility = if (mSelected.isEmpty()) View.GONE else View.VISIBLE

        (bulletin_tag.parent as ScrollView).run {
            // Waits 300 ms, letting the new tags lay out, then scrolls the parent to the bottom so
            // they come into view.
            postDelayed({
                fullScroll(View.FOCUS_DOWN)
            }, 100 + 200)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The only menu item, the always-visible send action.
        menu.add(R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected option item starts the send.
        createComplete()

        return super.onOptionsItemSelected(item)
    }

    private fun createComplete() {
        // Repeated fast taps are dropped so that one tap sends one bulletin.
        if (LetuUtils.isFastClick())
            return

        // Checks run in order: a title, then at least one recipient, then either media or text.
        if (StringUtils.isEmpty(bulletin_tv_title.text.toString())) {
            this@BulletinCreateForTeacherActivity.showToast(getString(R.string.hint_bulletin_please_input_title))
            return
        }

        if (mSelected.isEmpty()) {
            this@BulletinCreateForTeacherActivity.showToast(getString(R.string.hint_bulletin_choose_who_send_to))

            return
        }
        // Text may be empty as long as at least one media item is attached.
        if (mMediaItemFragment.medias.isEmpty() && StringUtils.isEmpty(bulletin_et_content.text.toString())) {
            this@BulletinCreateForTeacherActivity.showToast(getString(R.string.hint_bulletin_please_input_content))
            return
        }

        val medias = ArrayList<String>()
        mMediaItemFragment.medias.forEach {
            medias.add(it.url)
        }
        showLoadingDialog(getString(R.string.bulletin_create_sending))
        // The uploaded media list becomes body.medias, and flatMap starts the bulletin request
        // only after the upload has emitted.
        RxQiniu.THIS.uploadFile("bulletin", medias, false)
                .flatMap {
                    val body = BulletinModel.BulletinCreateBody()
                    // Cleared on every send, so a second attempt does not carry ids from an
                    // earlier one.
                    mPostUsers.clear()

                    when (mDataType) {
                        0 -> {
                            for (tag in mSelected) {
                                // For type 0, the member ids of every selected role are added.
                                // Example: roles with members [1, 2] and [2, 3] give {1, 2, 3}.
                                mPostUsers.addAll(SchoolCache.getSchoolMemberIdsByRole(tag.tagId))
                            }
                        }
                        1 -> {
                            // For type 1, the tag ids are already user ids.
                            mPostUsers.addAll(mSelected.map { it.tagId })
                        }
                    }

                    body.teacher_ids = ArrayList(mPostUsers)
                    body.medias = it
                    body.title = bulletin_tv_title.text.toString()
                    body.type = 1
                    body.content = bulletin_et_content.text.toString()
                    body.template_id = mCurrentTemplateId
                    BulletinService.THIS.createBulletin(body)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<BulletinResult>())
                .subscribe(CreateCompleteObserver(this))
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // 拦截父类中的返回事件
        finishPage()
    }

    private fun finishPage() {
        // Closes at once only when the title, text and media are all empty; selected recipients
        // alone do not trigger the dialog.
        if (StringUtils.isEmpty(bulletin_tv_title.text.toString()) &&
                StringUtils.isEmpty(bulletin_et_content.text.toString()) &&
                mMediaItemFragment.medias.isEmpty()
        ) {
            finish()
        } else {
            EtuDialog.Builder(this)
                    .content(R.string.bulletin_create_confirm_exit)
                    .positiveText(getString(R.string.ok))
                    .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                        override fun onClick(dialog: AlertDialog, which: View, rootView: View) {
                            dialog.dismiss()
                            finish()
                        }
                    })
                    .negativeText(getString(R.string.cancel))
                    .show()
        }
    }

    override fun getHeadTitle(): Int {
        return R.string.title_bulletin_add_for_teacher
    }

    override fun getLayout(): Int {
        return R.layout.bulletin_create_layout
    }
}
