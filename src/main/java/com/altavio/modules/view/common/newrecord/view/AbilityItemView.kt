/*
 * A form field for picking abilities on a separate list page; it keeps the picks in mAbilitys and
 * reports them as AbilitySubmit values. createRecordView sets the title, viewId and asterisk from
 * the template. fillContentFromDraft can restore an earlier choice from a draft. startActivity
 * installs a click handler that subscribes to RxRecordUtils under viewId and then opens
 * AbilityShowListActivity with that id, so viewId must be set before the first click. The result
 * then updates the label, mAbilitys, the listener and the draft payload; isUsedDraft decides which
 * list the page is opened with.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

import com.altavio.R
import com.altavio.modules.network.param.AbilitySubmit
import com.altavio.modules.pojo.ability.Ability
import com.altavio.modules.pojo.draftbox.RecordDraft.DraftField
import com.altavio.modules.pojo.draftbox.RecordDraft.SelectKnowledgeAttribute
import com.altavio.modules.pojo.draftbox.RecordDraft.SelectKnowledgeAttribute.AbilityDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate.TemplateFiled
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.modules.view.teacher.ability.activity.AbilityShowListActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

import kotlinx.android.synthetic.main.record_view_ability_item_view_layout.view.*

class AbilityItemView : BaseRecordView<List<AbilitySubmit>> {

    // Hint shown while nothing is chosen; changeUI puts it back when the count is 0.
    val default = context.getString(R.string.hint_please_select)

    // Cleared and refilled on each result from the list page; getData maps it to AbilitySubmit.
    var mAbilitys = ArrayList<Ability>()

    constructor(context: Context) : super(context)

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.record_view_ability_item_view_layout, null))
        itemText.text = default
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<List<AbilitySubmit>> {
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setTitle(text: String): AbilityItemView {
        abilityItemName.text = text
        return this
    }

    fun setText(text: String): AbilityItemView {
        itemText.text = text
        return this
    }

    // Only mAbilitys is mapped, so abilities restored from a draft are not included here until the
    // user picks again.
    override fun getData(): List<AbilitySubmit> {
        return mAbilitys.map {
            it.toAbilityPostData()
        }
    }

    fun getAbilitys(): ArrayList<Ability> {
        return mAbilitys
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    // A restored draft alone also counts as filled, so it satisfies a required field.
    override fun hasData() = mAbilitys.isNotEmpty() || isUsedDraft

    override fun requestError(error: String) {
        abilityItemName.requestFocus()
        abilityItemName.error = error
    }

    override fun createRecordView(templateField: TemplateFiled) {
        setTitle(templateField.name)
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: DraftField) {
        val data = draftField.data as SelectKnowledgeAttribute?
        if (data == null) {
            // A null payload is replaced with an empty one, so the result handler in startActivity
            // has an object to write new picks into.
            draftField.data = SelectKnowledgeAttribute()
        } else if (data.hasDraft()) {
            isUsedDraft = true
            // One entry shows its name; any other count shows a badge instead.
            changeUI(data.knowledges.size, data.knowledges[0]?.name)
            mDataChangeListener?.onDataChanged(data.knowledges.map { it.toAbilityPostData() })
        }
        initDraftField(draftField)
    }

    override fun startActivity() {
        // Each click registers a subscription under viewId before opening the page; "subscribe_id"
        // tells the page which subscriber gets its result.
        setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            statisticCountEvent("standardPage_view", "source", "createStory")

            // Receives the abilities chosen on the list page opened below
            RxRecordUtils.getInstance<List<Ability>>().add(viewId).subscribe { it: List<Ability> ->
                isModified = true
                // A new pick supersedes the draft, so later openings pass mAbilitys instead of the
                // draft entries.
                isUsedDraft = false
                // Example: 3 picks give a blank label with badge 3; 1 pick shows its name with no
                // badge; 0 picks show the hint.
                changeUI(it.size, if (LetuUtils.isNotEmptyForList(it)) it[0].name else "")
                mAbilitys.clear()
                mAbilitys.addAll(it)
                mDataChangeListener?.onDataChanged(mAbilitys.map { it.toAbilityPostData() })
                // Copies the pick into the draft payload so that saving the draft keeps it;
                // nothing is written when no draft field was set up.
                val attribute = draftField?.data as SelectKnowledgeAttribute?
                attribute?.let {
                    attribute.knowledges = mAbilitys.map { it.toAbilityDraft() } as ArrayList<AbilityDraft>
                }
            }
            startAbilityShowListActivity()
        }
    }

    private fun startAbilityShowListActivity() {
        val intent: Intent
        // While the draft is in use, the page gets the stored AbilityDraft entries flagged with
        // "is_from_draft"; otherwise it gets the current Ability list.
        if (isUsedDraft) {
            val listDraftAbilities = (draftField?.data as SelectKnowledgeAttribute?)?.knowledges
                    ?: ArrayList<AbilityDraft>()
            intent = Intent(context, AbilityShowListActivity::class.java).apply {
                putExtra("is_from_draft", true)
                putExtra("ability_bind_nodes", listDraftAbilities)
            }
        } else {
            intent = AbilityShowListActivity.getIntentFromFeedAddPage(context, "0", getAbilitys(), false)
        }
        intent.putExtra("subscribe_id", viewId)

        context.startActivity(intent)
    }

    // A count of 1 shows the title; any other count, including 0, shows the badge. After that, 0
    // resets the text to the hint, and any other count clears the error set by requestError.
    private fun changeUI(childCount: Int, title: String?) {
        if (childCount == 1) {
            itemText.text = title
            itemCountText.visibility = View.GONE
        } else {
            itemText.text = ""
            itemCountText.visibility = View.VISIBLE
            itemCountText.setBadgeCount(childCount)
            itemCountText.setBackgroundColor(Color.parseColor("#f4f6f5"))
        }

        if (childCount != 0) {
            abilityItemName.error = null
        } else {
            itemText.text = default
        }
    }
}
