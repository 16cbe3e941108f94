/*
 * Adapter for a RecyclerView that binds each FeedRecordSubmit into an editable story card. The
 * card shows an avatar and name looked up in OrgCache, an ability icon, up to four media
 * thumbnails with an overflow count, and a text box whose edits are written back into mData.
 * convert sends each row of the registered view type to onBindViewHolder, which wraps the
 * BaseViewHolder in IndividuaStoryItemViewHolder and wires every control to the listener using the
 * row's layout position at bind time. Each EditText keeps its current TextWatcher in its tag, so a
 * recycled row drops the old watcher before new text is set.
 */
package com.altavio.modules.view.teacher.feed.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.blankj.utilcode.utils.KeyboardUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.param.FeedRecordSubmit
import com.altavio.modules.pojo.media.Media
import com.altavio.utils.GlideHelper
import com.altavio.utils.SpannableUtils
import com.altavio.utils.StringUtils
import com.altavio.views.MediaThumbView

class IndividualStoryAdapter : BaseMultiItemQuickAdapter<FeedRecordSubmit, BaseViewHolder> {

    companion object {
        /**
         * View type passed to addItemType; convert binds only rows reporting this type.
         */
        var TYPE_FEED_SUBMIT = 1
    }

    constructor(data: List<FeedRecordSubmit>?) : super(data) {
        initViewType()
    }

    private fun initViewType() {
        addItemType(TYPE_FEED_SUBMIT, R.layout.individual_story_item_layout)
    }

    /**
     * Receives all card actions; while it is null, taps and edits are not reported but edited text
     * is still stored in mData.
     */
    var listener: OnClickListener? = null
    /**
     * Only the two-argument constructor sets this; the add-photo hint strings are looked up
     * through it.
     */
    var context: Context? = null

    constructor(context: Context, data: List<FeedRecordSubmit>) : this(data) {
        this.context = context
    }

    /**
     * A null helper or any other view type binds nothing.
     */
    override fun convert(helper: BaseViewHolder?, item: FeedRecordSubmit?) {
        when (helper?.itemViewType) {
            TYPE_FEED_SUBMIT -> if (helper != null) {
                onBindViewHolder(IndividuaStoryItemViewHolder(helper), item, helper.layoutPosition)
            }
        }
    }

    var textWatcher: TextWatcher? = null

    /**
     * position is the layout position at bind time; every click lambda and the text watcher
     * capture it, so callbacks report the row as it stood when last bound.
     */
    private fun onBindViewHolder(holder: IndividuaStoryItemViewHolder, item: FeedRecordSubmit?, position: Int) {
        // use noteSubmit.users only contains one userID
        item?.data?.let {
            val noteSubmit = it
            // only has teacher avatar
            if (null != noteSubmit.users?.get(0) && noteSubmit.users?.get(0) == 0) {
                GlideHelper.displayWithRoundShape(holder.avatarImage?.context, R.mipmap.icon_default_adult_avatar, holder.avatarImage)
                holder.studentName?.setText("")
            } else {
                val user = OrgCache.THIS.getUserCacheById(noteSubmit.users?.get(0))
                user?.let {
                    user.displayUserAvatar(holder.avatarImage)
                    holder.studentName?.setText(user.name)
                }
            }

            // The checked icon shows when at least one ability is attached.
            if (null != item.abilities && item.abilities.size > 0)
                holder.setAbilityBtn?.setImageResource(R.mipmap.icon_individual_set_ability_checked)
            else
                holder.setAbilityBtn?.setImageResource(R.mipmap.icon_individual_set_ability)


            // Null or empty mediaBeans hides the thumbnail strip and uses the plain add-photo
            // hint; any media switches to the continue-adding hint.
            if (null == item.mediaBeans) {
                holder.mediaContainer?.visibility = View.GONE
                holder.continueAddPhoto?.text = context?.getString(R.string.individual_story_add_photo)
            } else {
                val mediaCount = item.mediaBeans.size
                if (mediaCount > 0) {
                    holder.mediaContainer?.visibility = View.VISIBLE
                    holder.continueAddPhoto?.text = context?.getString(R.string.individual_story_continue_add_photo)
                } else {
                    holder.mediaContainer?.visibility = View.GONE
                    holder.continueAddPhoto?.text = context?.getString(R.string.individual_story_add_photo)
                }
                if (mediaCount >= 1) {
                    holder.media1?.visibility = View.VISIBLE
                    // Each bean is turned into a Media whose localPath is the bean's url, shown at
                    // size 200.
                    item.mediaBeans?.get(0)?.let {
                        val media = Media()
                        media.type = (it.type)
                        media.localPath = it.url
                        holder.media1?.setMedia(media, 200)
                    }
                    // Reports the item position plus the thumbnail index, 0 for the first slot.
                    holder.media1?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onPreviewMedia(position, 0)
                        }
                    })
                } else {
                    holder.media1?.visibility = View.GONE
                }
                if (mediaCount >= 2) {
                    holder.media2?.visibility = View.VISIBLE
                    item.mediaBeans?.get(1)?.let {
                        val media = Media()
                        media.type = (it.type)
                        media.localPath = it.url
                        holder.media2?.setMedia(media, 200)
                    }

                    holder.media2?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onPreviewMedia(position, 1)
                        }
                    })
                } else {
                    holder.media2?.visibility = View.GONE
                }
                if (mediaCount >= 3) {
                    holder.media3?.visibility = View.VISIBLE

                    item.mediaBeans?.get(2)?.let {
                        val media = Media()
                        media.type = (it.type)
                        media.localPath = it.url
                        holder.media3?.setMedia(media, 200)
                    }
                    holder.media3?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onPreviewMedia(position, 2)
                        }
                    })
                } else {
                    holder.media3?.visibility = View.GONE
                }
                // The fourth slot also serves as overflow: with 6 media the cover and count appear
                // and imageCount reads 6 - 4 = 2; with exactly 4 both are hidden.
                if (mediaCount >= 4) {
                    holder.media4?.visibility = View.VISIBLE

                    item.mediaBeans?.get(3)?.let {
                        val media = Media()
                        media.type = (it.type)
                        media.localPath = it.url
                        holder.media4?.setMedia(media, 200)
                    }
                    holder.media4?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onPreviewMedia(position, 3)
                        }
                    })
                    if (mediaCount == 4) {
                        holder.media4Cover?.visibility = View.GONE
                        holder.imageCount?.visibility = View.GONE
                    } else {
                        holder.media4Cover?.visibility = View.VISIBLE
                        holder.imageCount?.visibility = View.VISIBLE
                        holder.imageCount?.text = (mediaCount - 4).toString()
                    }

                } else {
                    holder.media4?.visibility = View.GONE
                    holder.media4Cover?.visibility = View.GONE
                    holder.imageCount?.visibility = View.GONE
                }
            }

        }
        // Returning false lets the EditText go on with its normal touch handling after it is made
        // focusable in touch mode.
        holder.editText?.setOnTouchListener(View.OnTouchListener { v, event ->
            (v as? EditText)?.setFocusableInTouchMode(true)
            false
        })

        // The previous watcher must come off before setText below, or the text set for this row
        // would fire a watcher still bound to the row this view showed before.
        if (holder.editText?.tag is TextWatcher) {
            holder.editText?.removeTextChangedListener(holder.editText?.tag as TextWatcher)
        }

        // Text is read from mData at the bound position, the same list the watcher writes into, so
        // edits survive rebinding.
        val data = mData[position]
        val str = data?.data?.text
        if (StringUtils.isNotEmpty(str)) {
            holder.editText?.setText(str)
            // A stored selection of 0 puts the cursor at the end, e.g. text "abc" gives selection
            // 3; any other value is used as is.
            if (item?.data?.textSelectionPosition == 0) {
                holder.editText?.setSelection(item.data?.text?.length ?: 0)
            } else {
                holder.editText?.setSelection(item?.data?.textSelectionPosition ?: 0)
            }
            // The soft keyboard is requested whenever the row has text.
            KeyboardUtils.showSoftInput(mContext, holder.editText)
        } else {

             holder.editText?.setText("")
        }

        // The field keeps only the most recently bound watcher; the watcher for each row lives in
        // its EditText's tag.
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Calls SpannableUtils.removeSpanStyle on the editable, reports the plain string, then
            // stores it in mData so the next bind restores it.
            override fun afterTextChanged(s: Editable) {
                SpannableUtils.removeSpanStyle(s)
                listener?.onAddText(position, s.toString())
                val location = mData[position].data

                location.text = s.toString()
            }
        }
        // Adding the watcher after setText keeps the bind itself from being reported as an edit.
        holder.editText?.addTextChangedListener(textWatcher)
        holder.editText?.tag = textWatcher

        holder.addPhotoContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onContinueAddMedia(position)
            }
        })

        // Shows the keyboard, then reports the cursor start and focus state, falling back to 0 and
        // false when the row has no EditText.
        holder.speechToTextContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.showSoftInput(mContext,holder.editText)
                listener?.onSpeechToText(position, holder.editText?.selectionStart ?: 0, holder.editText?.hasFocus() ?: false)
            }
        })

        holder.abilityContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onSetAbility(position)
            }
        })

        // Reports the position captured at bind time; the listener removes the item and updates
        // the adapter.
        holder.deleteBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onDeleteItem(position)
            }
        })

    }

    /**
     * Looks up the card's views by id from the wrapped BaseViewHolder; a new wrapper is built on
     * every bind. scrollView is never assigned here.
     */
    class IndividuaStoryItemViewHolder(holder: BaseViewHolder) {
        var scrollView: ScrollView? = null
        var avatarImage: ImageView? = null
        var studentName: TextView? = null
        var deleteBtn: ImageView? = null
        var editText: EditText? = null
        var mediaContainer: LinearLayout? = null
        var media1: MediaThumbView? = null
        var media2: MediaThumbView? = null
        var media3: MediaThumbView? = null
        var media4: MediaThumbView? = null
        var media4Cover: View? = null
        var imageCount: TextView? = null
        var setAbilityBtn: ImageView? = null
        var continueAddPhoto: TextView? = null
        var abilityContainer: LinearLayout? = null
        var addPhotoContainer: LinearLayout? = null
        var speechToTextContainer: LinearLayout? = null

        init {
            avatarImage = holder.getView(R.id.studentAvatar)
            studentName = holder.getView(R.id.studentName)
            deleteBtn = holder.getView(R.id.deleteBtn)
            editText = holder.getView(R.id.etText)
            mediaContainer = holder.getView(R.id.media_container)
            media1 = holder.getView(R.id.media1)
            media2 = holder.getView(R.id.media2)
            media3 = holder.getView(R.id.media3)
            media4 = holder.getView(R.id.media4)
            media4Cover = holder.getView(R.id.cover)
            imageCount = holder.getView(R.id.image_count)
            setAbilityBtn = holder.getView(R.id.setAbilityBtn)
            continueAddPhoto = holder.getView(R.id.addPhotoHint)
            abilityContainer = holder.getView(R.id.setAbilityContainer)
            addPhotoContainer = holder.getView(R.id.addPhotoContainer)
            speechToTextContainer = holder.getView(R.id.speechToTextContainer)
        }


    }

    /**
     * Host callbacks; every position argument is the layout position captured when the row was
     * bound, and mediaPosition is the thumbnail slot from 0 to 3.
     */
    interface OnClickListener {
        fun onPreviewMedia(itemPosition: Int, mediaPosition: Int)
        fun onItemClick(position: Int)
        fun onContinueAddMedia(position: Int)
        fun onSetAbility(position: Int)
        /**
         * Called on each text change with the whole current text, not just the changed part.
         */
        fun onAddText(position: Int, text: String)
        fun onDeleteItem(position: Int)
        /**
         * selectionStart is the cursor offset in the EditText, so the host knows where recognized
         * speech belongs.
         */
        fun onSpeechToText(position: Int, selectionStart: Int, focus: Boolean)
    }

}
