/*
 * Shows the "visible to parents" and "comments visible" choices as one line of text in a record
 * form row. It edits those two values on the parent-visibility screen. createRecordView reads the
 * template defaults into mVisibleData, shows their labels and sets a click handler. The handler
 * subscribes to VisibleParentEvent under viewId and then opens the screen with the current values.
 * A returned event goes through changeUI and then submitData. fillContentFromDraft either seeds
 * the draft from mVisibleData or restores the row from the draft. submitData replaces
 * mVisibleData, tells the change listener and copies both values into the draft attribute.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.altavio.R
import com.altavio.modules.event.record.VisibleParentEvent
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.activity.TeacherVisibleOfParentActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import kotlinx.android.synthetic.main.record_view_normal_view_layout.view.*
import java.util.HashMap

/**
 * 对家长可见 最终展示{public}{private}, 动态模板展示{visible}.
 */
class RecordVisibleParentView(context: Context) : BaseRecordView<RecordVisibleParentView.VisibleData>(context) {

    /**
     * Hint text shown when nothing is chosen; hasData and changeUI compare the row text against
     * it.
     */
    val default = context.getString(R.string.hint_please_select)

    /**
     * Maps each choice to its public or private label; init fills both keys, so changeUI lookups
     * never miss.
     */
    var mParentVisibleMap: HashMap<Boolean, String> = HashMap()

    var mCommentVisibleMap: HashMap<Boolean, String> = HashMap()

    /**
     * Current selection; submitData replaces it rather than changing it, and getData and the click
     * extras read it.
     */
    var mVisibleData = VisibleData()

    init {
        mParentVisibleMap[true] = context.getString(R.string.permission_parent_visible_public)
        mParentVisibleMap[false] = context.getString(R.string.permission_parent_visible_private)
        mCommentVisibleMap[true] = context.getString(R.string.permission_comment_visible_public)
        mCommentVisibleMap[false] = context.getString(R.string.permission_comment_visible_private)

        // Inflated without a parent and then added, so the synthetic asterisk, itemTitle and
        // itemText views come from this layout.
        val topView = LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null)
        addView(topView)
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<VisibleData> {
        // INVISIBLE keeps the asterisk's space, so the title does not shift when it is toggled.
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    override fun hasData(): Boolean {
        // An empty row and one still showing the hint both count as having no data.
        if (itemText.text.toString() == default) return false
        return itemText.text.isNotEmpty()
    }

    override fun requestError(error: String) {
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    fun setTitle(text: String): RecordVisibleParentView {
        itemTitle.text = text
        return this
    }

    fun setText(text: String): RecordVisibleParentView {
        itemText.text = text
        return this
    }

    override fun getData(): VisibleData {
        return mVisibleData
    }

    fun show(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * If type_data is not a ParentVisibilityAttribute, the row gets no click handler, mVisibleData
     * keeps false and false, and the row shows the hint.
     */
    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        val typeData = templateField.type_data
        val parentVisibilityData = typeData as? NewRecordTemplate.ParentVisibilityAttribute
        var visible = ""
        var comment = ""
        if (parentVisibilityData != null) {
            with(mVisibleData) {
                // The template defaults may be null, and VisibleData's nullable fields keep that
                // null.
                visibility = parentVisibilityData.visibilityDefault
                this.comment = parentVisibilityData.commentDefault
            }

            when (parentVisibilityData.visibilityDefault) {
                true -> visible = context.getString(R.string.permission_parent_visible_public)
                false -> visible = context.getString(R.string.permission_parent_visible_private)
                null -> {}
            }
            when (parentVisibilityData.commentDefault) {
                true -> comment = context.getString(R.string.permission_comment_visible_public)
                false -> comment = context.getString(R.string.permission_comment_visible_private)
                null -> {}
            }
            setOnClickListener {

                // Repeated fast taps return early, so the screen is not opened and subscribed
                // twice.
                if( LetuUtils.isFastClick() ) {
                    return@setOnClickListener
                }

                // 埋点
                statisticCountEvent("parentVisiblePage_view")

                // Subscribes under viewId before opening the screen; the same id goes out as
                // subscribe_id.
                RxRecordUtils.getInstance<VisibleParentEvent>()
                        .add(viewId)
                        .subscribe { visible: VisibleParentEvent ->
                            this@RecordVisibleParentView.isModified = true
                            changeUI(visible.visibility, visible.comment)
                            submitData(visible.visibility, visible.comment)
                        }

                val intent = TeacherVisibleOfParentActivity.getIntent(context, parentVisibilityData)
                // Passes the current values so the screen opens on them; these may be null from
                // the template defaults.
                intent.putExtra("parent_visible", mVisibleData.visibility)
                intent.putExtra("comment_visible", mVisibleData.comment)
                intent.putExtra("subscribe_id", viewId)
                context.startActivity(intent)
            }

            // When the template marks the field not visible, the whole row is GONE.
            show(parentVisibilityData.visible)
        }
        // Example: public visibility with a null comment default gives "<public label> ", which is
        // kept. Both null gives " ", which trims to empty and shows the hint.
        var item: String? = "$visible $comment"
        setTitle(templateField.name)
        if (item?.trim().isNullOrEmpty()) {
            item = context.getString(R.string.hint_please_select)
        }
        setText(item!!)

        // viewId is set after the handler is built; the handler reads it only when clicked.
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        // With no saved attribute, a new one is filled from the current data, with null becoming
        // false. Otherwise the saved values are shown and submitted.
        val attribute: RecordDraft.ParentVisibilityAttribute? = draftField.data as RecordDraft.ParentVisibilityAttribute?
        if (attribute == null) {
            val newAttribute = RecordDraft.ParentVisibilityAttribute()
            newAttribute.parent_visible = mVisibleData.visibility ?: false
            newAttribute.parent_comment = mVisibleData.comment ?: false
            draftField.data = newAttribute
        } else {
            changeUI(attribute.parent_visible, attribute.parent_comment)
            submitData(attribute.parent_visible, attribute.parent_comment)
        }
        // draftField.data is non-null on both paths by this point.
        initDraftField(draftField)
    }

    fun changeUI(visibleVisibility: Boolean, visibleComment: Boolean) {
        // Both keys are in both maps, so the text is always two labels and never "null".
        itemText.text = mParentVisibleMap[visibleVisibility] + " " + mCommentVisibleMap[visibleComment]
        // The error is cleared only once the text is no longer the hint.
        if (itemText.text.toString() != default) {
            itemTitle.error = null
        }
    }

    fun submitData(visibleVisibility: Boolean, visibleComment: Boolean) {
        mVisibleData = VisibleData().also {
            it.visibility = visibleVisibility
            it.comment = visibleComment
        }
        // The draft is updated only when a draftField holding a ParentVisibilityAttribute is set.
        mDataChangeListener?.onDataChanged(mVisibleData)
        (draftField?.data as RecordDraft.ParentVisibilityAttribute?)?.apply {
            parent_visible = visibleVisibility
            parent_comment = visibleComment
        }
    }

    /**
     * Both values are nullable because the template defaults can be null, and both start as false.
     */
    class VisibleData {
        var visibility: Boolean? = false
        var comment: Boolean? = false
    }


}
