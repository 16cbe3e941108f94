/*
 * A form field that collects photos and videos. It shows counts as n/30 and n/3, hosts a
 * MediaItemFragment for thumbnails and keeps the chosen items in mMedias. New selections arrive as
 * MediaEvent over EventBus, registered in init and dropped on detach. Deletions come back from the
 * fragment through onMediaDeleted. Both paths update the counters, then submitData copies items
 * into the single MediaData that getData returns and hands it to mDataChangeListener. showFragment
 * must run, through fillContentFromDraft or initMedias, before any event arrives, because
 * mMediaItemFragment is lateinit.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.altavio.R
import com.altavio.modules.event.record.MediaEvent
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.media.fragment.MediaItemFragment
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("PrivatePropertyName")
class MediaView(context: Context) : BaseRecordView<MediaView.MediaData>(context), MediaItemFragment.OnMediaDeleted {

    // 图片数量，视频数量
    private var mPhotoCount = 0
    private var mVideoCount = 0

    /**
     * setMedias and initMedias replace this list by reference. The caller's list is therefore
     * shared rather than copied.
     */
    var mMedias: ArrayList<Media> = ArrayList()
    /**
     * Assigned only in showFragment. onSelectMediaEvent reads it, so reaching that handler first
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mMediaItemFragment: MediaItemFragment

    // 初始化时为空 Media 数据
    private val mMediaSubmit = MediaData()

    /**
     * Unregistering first keeps this instance to one EventBus registration. The labels start at
     * 0/30 and 0/3.
     */
    init {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
        val view = LayoutInflater.from(context).inflate(R.layout.record_view_media_view_layout, null)
        addView(view)
        setMediaCount(0, 0)
    }

    private fun setMediaCount(photoCount: Int, videoCount: Int) {
        findViewById<TextView>(R.id.photoCountView).text = "$photoCount/30"
        findViewById<TextView>(R.id.videoCountView).text = "$videoCount/3"
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<MediaData> {
        val asterisk = findViewById<TextView>(R.id.asterisk)
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        val asterisk = findViewById<TextView>(R.id.asterisk)
        return asterisk.visibility == View.VISIBLE
    }

    override fun hasData(): Boolean {
        return mMedias.isNotEmpty()

    }

    override fun requestError(error: String) {
        val textTitle: TextView = findViewById(R.id.textTitle)
        textTitle.requestFocus()
        textTitle.error = error
    }

    /**
     * Replaces the list only. Counters, fragment and submitted data are left unchanged.
     */
    fun setMedias(medias: ArrayList<Media>): MediaView {
        mMedias = medias
        return this
    }

    fun showFragment() {
        // The fragment is built from mMedias after LetuUtils.convertMedia and added into
        // storyAddFlMedias. The view's context must be an AppCompatActivity or the cast throws.
        // commitAllowingStateLoss lets the add go through even after state is saved.
        mMediaItemFragment = MediaItemFragment.getInstance(LetuUtils.convertMedia(mMedias))
        mMediaItemFragment.setOnMediaDeleted(this)
        (context as AppCompatActivity).supportFragmentManager?.beginTransaction()?.apply {
            add(R.id.storyAddFlMedias, mMediaItemFragment)
            commitAllowingStateLoss()
        }
    }

    fun setTitle(text: String): MediaView {
        findViewById<TextView>(R.id.textTitle).text = text
        return this
    }

    fun getMedias(): ArrayList<Media> {
        return mMedias
    }

    override fun getData(): MediaData {
        return mMediaSubmit
    }

    /**
     * Removes at most one item, the first whose localPath equals the bean's url or, when the bean
     * has a non-empty media_id, whose media_id matches. Only that item's kind is decremented.
     * setModified and submitData run even when nothing matched.
     */
    override fun onMediaDeleted(mediaBean: MediaBean?) {
        val iterator = mMedias.iterator()
        while (iterator.hasNext()) {
            val media = iterator.next()
            if (media.localPath == (mediaBean?.url) || (StringUtils.isNotEmpty(mediaBean?.media_id) && media.media_id == (mediaBean?.media_id))) {
                if (mediaBean!!.isPicture()) {
                    mPhotoCount--
                } else {
                    mVideoCount--
                }
                setMediaCount(mPhotoCount, mVideoCount)
                iterator.remove()
                break
            }
        }
        setModified(true)
        submitData()
    }

    /*
    * 缩略图列表更新事件回调
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMediaEvent(event: MediaEvent) {
        // A null or empty list is ignored, so this event never clears the field. Otherwise the
        // list and counters are rebuilt from zero; for example, two pictures and one video give
        // 2/30 and 1/3.
        if (event.datas != null && event.datas.isNotEmpty()) {
            setModified(true)
            mMedias.clear()
            mPhotoCount = 0
            mVideoCount = 0
            for (bean in event.datas) {
                val media = Media()
                media.let {
                    it.media_id = bean.media_id
                    it.localPath = bean.url
                    // Every item takes the event's single isPhotoOriginal flag, and its type is
                    // copied into media_type as well.
                    it.type = bean.type
                    it.media_type = bean.type
                    it.is_original = event.isPhotoOriginal
                }
                mMedias.add(media)
                setPhotoAndVideoCount(bean.isPicture())
            }
            setMediaCount(mPhotoCount, mVideoCount)
            // The fragment gets the raw event beans, not the Media copies built above.
            mMediaItemFragment.setMedias(event.datas)
            mMediaItemFragment.isPhotoOriginal(event.isPhotoOriginal)
            submitData()
        }

    }

    private fun setPhotoAndVideoCount(isPicture: Boolean) {
        if (isPicture) {
            mPhotoCount++
        } else {
            mVideoCount++
        }
    }

    private fun submitData() {
        if (mMedias.isNotEmpty()) {
            val textTitle: TextView = findViewById(R.id.textTitle)
            textTitle.error = null
        }
        // isOriginal follows the first item only and is false when there are none.
        mMediaSubmit.isOriginal = if (mMedias.isNotEmpty()) mMedias[0].is_original else false
        mMediaSubmit.mediaList.clear()
        for (media in mMedias) {
            // Items with neither localPath nor media_id are left out. For example, three items
            // where one has neither give a mediaList of two.
            if (StringUtils.isNotEmpty(media.localPath) || StringUtils.isNotEmpty(media.media_id)) {
                mMediaSubmit.mediaList.add(media)
            }
        }
        mDataChangeListener?.onDataChanged(mMediaSubmit)
    }

    override fun onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetachedFromWindow()
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(templateField.name)
        setMedias(ArrayList())
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    /**
     * Returns true whatever the content.
     */
    override fun requestInput(): Boolean {
        return true
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        // A null payload becomes an empty UploadFileAttribute. A non-empty file list goes through
        // initMedias, which calls showFragment itself, so each branch shows the fragment once.
        val fileAttribute = draftField.data as RecordDraft.UploadFileAttribute?
        if (fileAttribute == null) {
            draftField.data = RecordDraft.UploadFileAttribute()
            showFragment()
        } else {
            if (LetuUtils.isNotEmptyForList(fileAttribute.files)) {
                initMedias(fileAttribute.toMedia())
            } else {
                showFragment()
            }
        }
        initDraftField(draftField)

    }

    fun initMedias(medias: ArrayList<Media>) {
        mMedias = medias
        // Counters are increased from their current values, not reset first. Starting from 0, four
        // photos give 4/30.
        for (media in mMedias) {
            setPhotoAndVideoCount(media.isPicture())
        }
        setMediaCount(mPhotoCount, mVideoCount)
        showFragment()
        submitData()
    }

    /**
     * One instance per view, cleared and refilled by submitData. Holders of the object from
     * getData therefore see later changes.
     */
    class MediaData {
        var isOriginal: Boolean = false
        var mediaList: ArrayList<Media> = arrayListOf()
    }
}
