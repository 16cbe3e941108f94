/*
 * Binds each feed record into a list row: avatars, name, a creator and time caption, a nested
 * five-column media grid, a knowledge icon, and either the original or the translated text with a
 * text-selection menu. The media grid is filled by FeedSimpleMediaAdapter, and every row shares
 * one view pool and one divider. Rows share selection state through lastSelectableTextHelper and
 * mCurrentShownCopyPosition, so opening the menu on one row destroys the helper of another.
 * Translate requests go out through onTranslateListener, while "view original" flips
 * item.isTranslateTextVisible and rebinds the row.
 */
package com.altavio.modules.view.teacher.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.feed.FeedSimpleItem
import com.altavio.modules.view.teacher.ability.activity.AbilityShowListActivity
import com.altavio.modules.view.teacher.feed.activity.FeedRecordDetailActivity
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.SelectableTextHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UmengUtils
import com.altavio.views.ExpandableTextView
import com.altavio.views.FeedSimpleChildAvatarView
import com.altavio.views.GridDividerItemDecoration

class FeedSimpleAdapter(data: MutableList<FeedSimpleItem>) :
    BaseQuickAdapter<FeedSimpleItem, BaseViewHolder>(data) {

    init {

        // The layout is set here because the base class is given only the data list.
        mLayoutResId = R.layout.feed_simple_item_layout
    }

    /**
     * Set by the host; it is called with the item when the user picks translate on the original
     * text, and this adapter itself never fills translateText.
     */
    var onTranslateListener: OnTranslateListener? = null

    /**
     * Created lazily on the first bind because it needs a Context, then reused by every row's
     * media grid.
     */
    private var dividerItemDecoration: GridDividerItemDecoration? = null
    /**
     * Shared by all nested grids so thumbnail view holders can be reused across rows.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Selection helper whose menu was shown last
     */
    private var lastSelectableTextHelper: SelectableTextHelper? = null
    /**
     * Adapter position of the row whose selection menu was shown last; -1 means none yet.
     */
    private var mCurrentShownCopyPosition = -1

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun convert(helper: BaseViewHolder, item: FeedSimpleItem) {
        val itemView = helper.itemView
        val context = itemView.context
        // Captured at bind time; the listeners below use this value later, not the holder's
        // current position.
        val pos = helper.adapterPosition
        val feedSimpleAvatarView = helper.getView<FeedSimpleChildAvatarView>(R.id.feedSimpleAvatarView)
        val feedSimpleTvName = helper.getView<TextView>(R.id.feedSimpleTvName)
        val feedSimpleTvKnowledge = helper.getView<TextView>(R.id.feedSimpleTvKnowledge)
        val feedSimpleTvText = helper.getView<ExpandableTextView>(R.id.feedSimpleTvText)
        val feedSimpleTvTextTranslate = helper.getView<ExpandableTextView>(R.id.feedSimpleTvTextTranslate)
        val feedSimpleTvCreateByAndTime = helper.getView<TextView>(R.id.feedSimpleTvCreateByAndTime)
        val feedSimpleRvMedias = helper.getView<RecyclerView>(R.id.feedSimpleRvMedias)
        feedSimpleAvatarView.bindAvatars(item.avatars)
        // The name shows only for a single avatar; INVISIBLE rather than GONE keeps its space in
        // the layout.
        feedSimpleTvName.visibility = if (item.avatars.size == 1) View.VISIBLE else View.INVISIBLE
        feedSimpleTvName.text = item.name
        feedSimpleTvCreateByAndTime.text = "${item.createdAt} · ${item.createdBy}"
        if (dividerItemDecoration == null) {
            dividerItemDecoration = GridDividerItemDecoration(
                DensityUtil.dip2px(context, 10.0f),
                ContextCompat.getColor(context, R.color.transparent)
            )
        }
        // Five columns match the five-thumbnail cap applied by FeedSimpleMediaAdapter.
        val layoutManager = GridLayoutManager(context, 5)
        feedSimpleRvMedias.setRecycledViewPool(recycledViewPool)
        // A recycled row's grid may already hold the shared decoration, so it is removed before
        // being added again; otherwise the spacing would stack on each rebind.
        feedSimpleRvMedias.removeItemDecoration(dividerItemDecoration!!)
        feedSimpleRvMedias.layoutManager = layoutManager
        feedSimpleRvMedias.addItemDecoration(dividerItemDecoration!!)
        feedSimpleRvMedias.isNestedScrollingEnabled = false
        // Forward touches on the media grid to the item view
        feedSimpleRvMedias.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Passing the event to the row and returning true means the grid never handles the
                // touch itself, so a touch anywhere on the media acts on the row.
                helper.itemView.onTouchEvent(event)
                return true
            }
        })
        // A new media adapter is built on each bind; it trims the list to five thumbnails.
        val feedSimpleMediaAdapter = FeedSimpleMediaAdapter(item.medias)
        feedSimpleMediaAdapter.bindToRecyclerView(feedSimpleRvMedias)
        feedSimpleTvKnowledge.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(
                context,
                if (item.knowledgeEvaluated) {
                    R.mipmap.icon_setup_entrance_checked
                } else {
                    R.mipmap.icon_setup_entrance_unchecked
                }
            ),
            null,
            null,
            null
        )

        // The original text shows only when translation is off and the text is non-empty. For
        // example, an empty text with isTranslateTextVisible false falls to the else branch and
        // shows translateText.
        if (!item.isTranslateTextVisible && !StringUtils.isEmpty(item.text)) {

            feedSimpleTvText.visibility = View.VISIBLE
            feedSimpleTvTextTranslate.visibility = View.GONE
            feedSimpleTvText.setText(item.text, SparseBooleanArray(), helper.adapterPosition)
            // For original text, the menu offers copy and translate but not "view original".
            val selectableTextHelper =
                SelectableTextHelper.Builder(feedSimpleTvText.textView as TextView).setSelectedColor(
                        ContextCompat.getColor(context, R.color.selectabletextview_bg_text_seleced)
                    ).setCursorHandleSizeInDp(20f)
                    .showCopy(true).showTranslate(true).showSelectAll(false).isSelectAllOnShow(
                        true
                    ).isViewOrginal(false).setCursorHandleColor(
                        ContextCompat.getColor(context, R.color.baseColor)
                    ).build()
            selectableTextHelper.setSelectListener(object : SelectableTextHelper.OnSelectListener {
                override fun onTextSelected(content: CharSequence) {
                    UmengUtils.umengPoint(context,"teaCopy")
                }

                override fun onTextTranslate(content: CharSequence) {
                    UmengUtils.umengPoint(context,"teaTranslate")
                    onTranslateListener?.onTranslate(item)
                }

                override fun onSelectViewShow() {
                    // Only a helper from a different row is destroyed; if the same row, say
                    // position 3, shows its menu again, the old helper is just replaced in the
                    // field.
                    if (lastSelectableTextHelper != null && mCurrentShownCopyPosition != pos) {
                        lastSelectableTextHelper?.destroy()
                    }
                    lastSelectableTextHelper = selectableTextHelper
                    mCurrentShownCopyPosition = pos
                }

                override fun onTextViewOriginal() {

                }
            })

        } else {
            feedSimpleTvText.visibility = View.GONE
            feedSimpleTvTextTranslate.visibility = View.VISIBLE
            feedSimpleTvTextTranslate.setText(item.translateText, SparseBooleanArray(), pos)
            // For translated text, translate is hidden and "view original" is offered instead.
            val selectableTextHelper =
                SelectableTextHelper.Builder(feedSimpleTvTextTranslate.textView as TextView)
                    .setSelectedColor(
                        ContextCompat.getColor(context, R.color.selectabletextview_bg_text_seleced)
                    ).setCursorHandleSizeInDp(20f)
                    .showCopy(true).showTranslate(false).showSelectAll(false).isSelectAllOnShow(
                        true
                    ).isViewOrginal(true).setCursorHandleColor(
                        ContextCompat.getColor(context, R.color.baseColor)
                    ).build()
            selectableTextHelper.setSelectListener(object : SelectableTextHelper.OnSelectListener {
                override fun onTextSelected(content: CharSequence) {
                    UmengUtils.umengPoint(context,"teaCopy")
                }

                override fun onTextTranslate(content: CharSequence) {
                    UmengUtils.umengPoint(context,"teaTranslate")
                }

                override fun onSelectViewShow() {
                    if (lastSelectableTextHelper != null && mCurrentShownCopyPosition != pos) {
                        lastSelectableTextHelper?.destroy()
                    }
                    lastSelectableTextHelper = selectableTextHelper
                    mCurrentShownCopyPosition = pos
                }

                override fun onTextViewOriginal() {
                    // Clearing the flag makes the rebind take the first branch and show the
                    // original text again.
                    item.isTranslateTextVisible = false
                    notifyItemChanged(pos)
                }
            })
        }

        // Only the creator of the record can bind abilities
        if (OrgCache.THIS.myProfile.id == item.metaData.created_by) {
            feedSimpleTvKnowledge.visibility = View.VISIBLE
            feedSimpleTvKnowledge.setOnClickListener {
                UmengUtils.umengPoint(context,"teacher_lesson_detail_bind_ability")
                AbilityShowListActivity.start(
                    context,
                    item.metaData.behavior_id,
                    item.metaData.id,
                    item.metaData.data.knowledge_evaluated
                )
            }
        } else {
            feedSimpleTvKnowledge.visibility = View.GONE
        }

        helper.setNestView(R.id.feedSimpleRvMedias)
    }

    /**
     * Repeated taps caught by LetuUtils.isFastClick are dropped; otherwise the detail screen opens
     * with the record id under "feed_record_id".
     */
    fun startFeedDetail(context: Context, item: FeedSimpleItem) {
        if (!LetuUtils.isFastClick()) {
            UmengUtils.umengPoint(context,"teacher_lesson_detail_view_story")
            val intent = Intent(context, FeedRecordDetailActivity::class.java)
            intent.putExtra(
                "feed_record_id",
                item.metaData.id
            )
            context.startActivity(intent)
        }
    }


    /**
     * Implemented by the host to run the translation for an item.
     */
    interface OnTranslateListener {
        fun onTranslate(item: FeedSimpleItem)
    }

}
