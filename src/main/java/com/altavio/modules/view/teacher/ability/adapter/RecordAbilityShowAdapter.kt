/*
 * Binds each Ability to a row that shows its name and, for the "level" evaluation type, its level
 * abbreviation. It also wires the row's info icon to a dialog. On click, the ability's paths
 * become a section list for DialogAbilityAdapter, shown in an EtuDialog whose close button only
 * dismisses it.
 */
package com.altavio.modules.view.teacher.ability.adapter

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.ability.Ability
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent

class RecordAbilityShowAdapter(var data: ArrayList<Ability>) : BaseQuickAdapter<Ability, BaseViewHolder>(
    R.layout.record_ability_show_item_layout,
    data
) {

    override fun convert(helper: BaseViewHolder?, item: Ability?) {
        if (helper != null && item != null) {
            handleItemUI(helper, item)
            onInfoClick(helper, item)
        }
    }

    private fun handleItemUI(holder: BaseViewHolder, item: Ability) {
        holder.setText(R.id.abilityName, item.name)
        // Both views are reset on every bind because rows are recycled. setGone with false makes
        // the extra name GONE, and setVisible with false makes the level INVISIBLE, so a reused
        // row keeps no stale abbreviation.
        holder.setGone(R.id.abilityNameExtra, false)
        holder.setVisible(R.id.abilityLevel, false)
        when (item.evaluation_type) {
            "level" -> {
                holder.setVisible(R.id.abilityLevel, true)
                holder.setText(R.id.abilityLevel, item.level.abbreviation)
            }
        }
    }

    private fun onInfoClick(holder: BaseViewHolder, item: Ability) {
        holder.getView<View>(R.id.abilityInfo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    statisticCountEvent(mContext, "standardDescription_view")
                    val pathList = ArrayList<String>()
                    val sectionList = ArrayList<SectionEntity<Ability>>()
                    // The empty-title header goes in first, then one entry per path with a
                    // non-empty description. Paths without a description still count toward the
                    // joined title.
                    sectionList.add(object : SectionEntity<Ability>(true, "") {})
                    item.paths.forEach {
                        pathList.add(it.name)
                        if (StringUtils.isNotEmpty(it.description)) {
                            sectionList.add(object : SectionEntity<Ability>(it) {})
                        }
                    }
                    val str = StringUtils.join(pathList.toTypedArray(), " > ")
                    // Inserting at index 0 puts the joined title above the empty header; for
                    // example, paths A, B, C give "A > B > C".
                    sectionList.add(0, object : SectionEntity<Ability>(true, str) {})

                    // The cast requires the adapter's context to be an Activity, otherwise it
                    // throws ClassCastException.
                    val builder = EtuDialog.Builder(mContext as Activity)
                    builder.adapter(DialogAbilityAdapter(sectionList))
                        .positiveText(R.string.close)
                        .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                            override fun onClick(
                                dialog: AlertDialog,
                                button: View,
                                contentView: View
                            ) {
                                dialog.dismiss()
                            }
                        })
                    builder.show()
                }
            })
    }

}
