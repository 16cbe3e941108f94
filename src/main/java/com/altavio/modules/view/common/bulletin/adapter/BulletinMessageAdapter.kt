/*
 * Renders bulletin messages as list rows. Each row has a media grid, a title, content with links,
 * a relative creation time, a creator line and an attachment list. Each view is hidden when its
 * data is empty. The creator's user is looked up first in the wrapper given through
 * setBulletinData, then in OrgCache. Tapping a thumbnail goes through previewMedia, which puts the
 * gallery in MediaCache and starts GalleryShowActivity. Tapping an attachment hands the attachment
 * and its media extra to AttachmentHelper. The constructor's context must be an Activity, because
 * it is cast for AttachmentHelper.
 */
package com.altavio.modules.view.common.bulletin.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.cache.MediaCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.Gallery
import com.altavio.modules.pojo.message.ui.MessageBulletinDataWrapper
import com.altavio.modules.pojo.notification.Bulletin
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.attachment.adapter.AttachmentAdapter
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment
import com.altavio.utils.AttachmentHelper
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.views.ScrollerGridView
import com.altavio.views.hyperlink.UrlLinkTextView
import com.thefinestartist.utils.content.ContextUtil

class BulletinMessageAdapter(data: List<Bulletin>, context: Context) : BaseMultiItemQuickAdapter<Bulletin, BaseViewHolder>(data) {

    /**
     * Assigned once in init from the Activity-cast context, and used only by attachment clicks.
     */
    private lateinit var mAttachmentHelper: AttachmentHelper
    /**
     * Stays null until setBulletinData is called. Until then, every creator lookup falls through
     * to OrgCache.
     */
    private var mBulletinData: MessageBulletinDataWrapper? = null


    init {
        addItemType(Bulletin.TYPE_BULLETIN, R.layout.message_bulletin_item_layout)
        // A context that is not an Activity makes this cast throw, so the adapter cannot be built
        // from an application context.
        mAttachmentHelper = AttachmentHelper(context as Activity)
    }

    /**
     * Only stores the wrapper. Rows that are already bound keep their creator text until they are
     * bound again.
     */
    fun setBulletinData(bulletinData: MessageBulletinDataWrapper) {
        this.mBulletinData = bulletinData
    }

    override fun convert(helper: BaseViewHolder?, item: Bulletin?) {

        val gvMedias = helper?.getView<ScrollerGridView>(R.id.gvMedias)
        val tvTitle = helper?.getView<TextView>(R.id.tvTitle)
        val tvContent = helper?.getView<UrlLinkTextView>(R.id.tvContent)
        val tvCreatetime = helper?.getView<TextView>(R.id.tvCreatetime)
        val tvCreator = helper?.getView<TextView>(R.id.tvCreator)
        val rvAttachment = helper?.getView<RecyclerView>(R.id.rvAttachment)

        item?.run {
            // A new child adapter is made on each bind. The else branch hides the grid so a
            // recycled row does not keep the media of another bulletin.
            if (medias != null && !medias.isEmpty()) {
                val adapter = BulletinMessageChildAdapter(mContext, medias)
                gvMedias?.run {
                    visibility = View.VISIBLE
                    setAdapter(adapter)
                    // The grid index i is passed as the start position of the gallery built from
                    // this same bulletin.
                    onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
                        if (LetuUtils.isFastClick()) return@OnItemClickListener
                        previewMedia(item, i)
                    }
                }
            } else {
                gvMedias?.run {
                    visibility = View.GONE
                }

            }

            tvTitle?.run {
                text = title
                // A null or empty title removes the view from layout (GONE), so it takes no space.
                visibility = if (StringUtils.isEmpty(title)) View.GONE else View.VISIBLE
            }

            tvContent?.run {
                setUrlText(content)
                visibility = if (StringUtils.isEmpty(content)) View.GONE else View.VISIBLE
            }

            tvCreatetime?.run {
                // If the duration can't be computed, the view becomes INVISIBLE, not GONE. It
                // stays hidden but keeps its space in the row.
                try {
                    text = DateTimeUtils.getNotificationDateDuration(created_at,5)
                    visibility = View.VISIBLE
                } catch (e: Exception) {
                    visibility = View.INVISIBLE
                }
            }

            val users = mBulletinData?.getUsers()
            var user: User? = null
            //判空
            if (mBulletinData != null && users != null) {
                // The user is looked up by the bulletin's created_by. It stays null when there is
                // no wrapper or no users.
                user = users[item.created_by]
            }

            if (user == null) {
                // Cache fallback, used both when the wrapper has no entry for created_by and when
                // no wrapper was set.
                user = OrgCache.THIS.getUserCacheById(item.created_by)
            }

            tvCreator?.run {
                // The text is cleared first, so a row whose creator can't be found, or has an
                // empty name, shows nothing instead of a recycled name.
                text = null
                if (user != null && StringUtils.isNotEmpty(user.name)) {
                    // The user's name is put into the bulletin_detail_create_dot format string.
                    val creatorText = String.format(ContextUtil.getString(R.string.bulletin_detail_create_dot), user.name)
                    text = creatorText
                }
            }

            handleAttachment(item, rvAttachment)
        }
    }


    /**
     * Fills the attachment RecyclerView for one bulletin. A fresh layout manager and
     * AttachmentAdapter are made on every bind, and the list is hidden when there are no
     * attachments.
     */
    private fun handleAttachment(item: Bulletin, attachmentLayout: RecyclerView?) {
        attachmentLayout?.run {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            if (item.attachments != null && !item.attachments.isEmpty()) {
                val adapter = AttachmentAdapter(item.attachments, item.mMediaExtras)
                adapter.bindToRecyclerView(this)
                visibility = View.VISIBLE
                adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        if (LetuUtils.isFastClick()) {
                            return
                        }
                        // The click position indexes item.attachments directly. The media extra is
                        // looked up by the attachment's file_id and passed on even when the map
                        // has no entry for it.
                        val attachment = item.attachments[position]
                        val mediaExtra = item.mMediaExtras[attachment.file_id]
                        mAttachmentHelper.openFile(attachment, mediaExtra)
                    }
                })
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Opens the bulletin's media full screen, starting at position. The gallery is not put in the
     * Intent; it is stored in MediaCache.THIS first, for the started activity to read.
     */
    fun previewMedia(item: Bulletin, position: Int) {

        val extras = GalleryDetailFragment.GalleryDetailExtras()
        // Tags, rating and share are turned off for this gallery view.
        extras.showTags = false
        extras.showRating = false
        extras.showShare = false

        val gallery = Gallery()
        gallery.galleries = item.toMedia()

        val i = Intent(mContext, GalleryShowActivity::class.java)
        i.putExtra("position", position)
        // This is saved before startActivity runs, so the gallery is already cached when the
        // activity is launched.
        MediaCache.THIS.saveGallery(gallery)
        i.putExtra("show_indicator", true)
        // The indicator is shown and deleting is not offered.
        i.putExtra("show_delete", false)
        i.putExtra("extras", extras)
        mContext.startActivity(i)
    }

}
