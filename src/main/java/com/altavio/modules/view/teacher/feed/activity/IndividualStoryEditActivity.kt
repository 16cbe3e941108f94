/*
 * Edits one student's story text and media for a lesson, then hands them back to the calling
 * screen as an activity result. initData reads the incoming extras. initView attaches a
 * MediaItemFragment and a text watcher, and onResume indexes the incoming media by URL in
 * mSelectedMediaMap before giving the list to the fragment. Every text change and every media add
 * or delete is also written to IndividualStoryDraft under the lesson id and student id. The finish
 * menu item returns position, text, media and the original-photo flag. Closing any other way asks
 * for confirmation when text or media are present, and sets no result.
 */
package com.altavio.modules.view.teacher.feed.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.pojo.draft.IndividualStoryDraft
import com.altavio.modules.view.common.media.fragment.MediaItemFragment
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.utils.LetuUtils
import com.altavio.utils.SpannableUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.SpeechButton
import com.thefinestartist.utils.ui.KeyboardUtil

import java.io.Serializable

import kotlinx.android.synthetic.main.individual_story_edit_layout.*

import org.greenrobot.eventbus.EventBus

class IndividualStoryEditActivity : BaseHeadActivity(), MediaItemFragment.OnMediaSelected,
        MediaItemFragment.OnMediaDeleted {
    internal var mPosition: Int? = -1
    internal var mText: String? = ""
    internal var mName: String? = ""
    internal var mLessonId = 0
    internal var mStudentId = 0
    internal var mIsOriginal: Boolean? = false
    internal var mMediaBeans: ArrayList<MediaBean>? = ArrayList()
    internal lateinit var mMediaItemFragment: MediaItemFragment
    /**
     * Holds the media already known, keyed by URL, so that onMediaSelected skips a URL that is
     * already present; LinkedHashMap keeps insertion order.
     */
    internal val mSelectedMediaMap = LinkedHashMap<String, MediaBean>()

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // Unregistering first means register is never called on a subscriber that is already
        // registered, which EventBus rejects.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the map is refilled each time; because it is keyed by URL,
        // re-adding the same beans only overwrites entries. The list goes to the fragment only
        // when it is non-empty.
        if (mMediaBeans != null) {
            mMediaBeans?.forEach {
                mSelectedMediaMap[it.url] = it
            }
            if (mMediaBeans != null && !mMediaBeans!!.isEmpty()) {
                mMediaItemFragment.medias = mMediaBeans
            }
        }
    }

    fun initData() {
        mPosition = intent.getIntExtra("position", -1)
        mName = intent.getStringExtra("name")
        mText = intent.getStringExtra("text")
        mLessonId = intent.getIntExtra("lesson_id", 0)
        mStudentId = intent.getIntExtra("student_id", 0)
        mIsOriginal = intent.getBooleanExtra("is_original", false)
        // The caller must supply the "medias" extra as an ArrayList, or this cast fails.
        mMediaBeans = intent.getSerializableExtra("medias") as ArrayList<com.altavio.modules.view.common.selector.bean.MediaBean>
    }

    fun initView() {
        mMediaItemFragment = MediaItemFragment()
        mMediaItemFragment.setOnMediaSelected(this)
        mMediaItemFragment.setOnMediaDeleted(this)
        // Picking is left to the fragment, and its results come back through onActivityResult
        // below, which forwards them to the fragment.
        mMediaItemFragment.setOnMediaAdd {
            mMediaItemFragment.takeMedias(8, 2)
        }
        mMediaItemFragment.isPhotoOriginal(mIsOriginal ?: false)
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.mediasContainer, mMediaItemFragment)
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        ft.commitAllowingStateLoss()

        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.mipmap.icon_close)
        toolbar.title = mName
        getToolbar().setNavigationOnClickListener {
            finishPage()
        }
        val mStoryAddVoice = findViewById<SpeechButton>(R.id.storyAddVoice)
        mStoryAddVoice.bindEditText(inputText)
        inputText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This runs on every change. It keeps mText current for the finish action, strips
                // span styling, and saves the draft on each keystroke, so the text survives a
                // close without finishing.
                mText = s.toString()
                SpannableUtils.removeSpanStyle(s)
                IndividualStoryDraft.updateText(mLessonId, mStudentId, s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Setting the text fires the watcher above, so the restored text is also written back to
        // the draft.
        if (StringUtils.isNotEmpty(mText)) {
            inputText.setText(mText)
        }
    }

    private fun finishPage() {
        // The screen closes at once only when both the text and the media list are empty;
        // otherwise a dialog must confirm. Neither path calls setResult, so the caller receives a
        // cancelled result.
        if (StringUtils.isEmpty(inputText.text.toString()) &&
                mMediaItemFragment.medias.isEmpty()) {
            finish()
            return
        }
        EtuDialog.Builder(this)
                .content(R.string.confirm_exit)
                .positiveText(getString(R.string.ok))
                .onPositive { dialog, _, _ ->
                    dialog.dismiss()
                    finish()
                }
                .negativeText(getString(R.string.cancel))
                .show()
    }

    private fun selectFinish(text: String?, mediaBeans: List<MediaBean>?, isOriginal: Boolean) {
        val intent = Intent()
        intent.putExtra("position", mPosition)
        intent.putExtra("text", text)
        // The media list must be serializable to go into the intent.
        intent.putExtra("medias", mediaBeans as Serializable)
        intent.putExtra("is_original", isOriginal)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getLayout(): Int {
        return R.layout.individual_story_edit_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.individual_story_edit_title
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.hint_finish).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A true result from isFastClick means a rapid repeat tap; consuming it prevents a second
        // result from being sent.
        return if (LetuUtils.isFastClick()) {
            true
        } else {
            KeyboardUtil.hide(inputText)
            // The text comes from mText, which the watcher maintains. The media and the original
            // flag are read back from the fragment, so changes made there are returned.
            selectFinish(mText, mMediaItemFragment.medias, mMediaItemFragment.isPhotoOriginal)
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mMediaItemFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back takes the same confirm-before-exit path as the close icon.
     */
    override fun onBackPressed() {
        finishPage()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("SimpleDateFormat")
    override fun onMediaSelected(selected: List<MediaBean>?) {
        // Only URLs not yet in the map are appended. For example, if A is already present and A
        // and B are selected, only B is added. The full selected list, A included, is still passed
        // to the draft.
        if (selected != null && !selected.isEmpty()) {
            selected.forEach {
                if (!mSelectedMediaMap.containsKey(it.url)) {
                    mMediaBeans?.add(it)
                    mSelectedMediaMap[it.url] = it
                }
            }
            IndividualStoryDraft.updateSelectedMediaBean(mLessonId, mStudentId, selected)
        }
    }

    override fun onMediaDeleted(mediaBean: MediaBean) {
        // forEachIndexed overwrites position on each match, so only the last entry with this URL
        // is removed. The URL leaves the map, and the draft delete runs, even when nothing in the
        // list matched.
        var position = -1
        mMediaBeans?.forEachIndexed { index, mediaBean1 ->
            if (mediaBean.url == mediaBean1.url) {
                position = index
            }
        }
        if (position != -1) {
            mMediaBeans?.removeAt(position)
        }
        mSelectedMediaMap.remove(mediaBean.url)
        IndividualStoryDraft.deleteSelectedMediaBean(mLessonId, mStudentId, mediaBean)
    }
}
