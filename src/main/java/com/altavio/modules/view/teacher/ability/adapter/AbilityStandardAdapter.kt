/*
 * Lists ability standards in sections. A header row shows the standard's name, and each content
 * row lays out that standard's knowledges as tappable gray tags that wrap onto new lines. Tapping
 * a tag opens AbilitySelectActivity with that knowledge's id as the root id.
 */
package com.altavio.modules.view.teacher.ability.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.ability.AbilityStandard
import com.altavio.modules.view.teacher.ability.activity.AbilitySelectActivity
import com.altavio.utils.DensityUtil
import com.altavio.views.AutoNewLineLayout

class AbilityStandardAdapter(data:ArrayList<SectionEntity<AbilityStandard>>) : BaseSectionQuickAdapter<SectionEntity<AbilityStandard>,BaseViewHolder>(R.layout.ability_standard_item_layout
    , R.layout.ability_standard_item_header_layout, data) {

    override fun convertHead(helper: BaseViewHolder?, item: SectionEntity<AbilityStandard>?) {
        helper?.apply {
            setText(R.id.abilityStandardName, item?.t?.displayName)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: SectionEntity<AbilityStandard>?) {
        helper?.apply {
            val tagView = getView<AutoNewLineLayout>(R.id.standardTagLayout)
            // Rows are recycled, so the previous item's tags must be cleared here or they would
            // pile up on each bind.
            tagView.removeAllViews()


            // A standard with no knowledges, or a null entry, leaves the row with an empty tag
            // area.
            item?.t?.knowledges?.forEach {
                val tagText = TextView(mContext).apply {
                    layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
                    // The dp values are converted to pixels so the spacing looks the same across
                    // screen densities: 8 left and right, 5 top and bottom.
                    setPadding(DensityUtil.dip2px(mContext,8f),
                            DensityUtil.dip2px(mContext,5f),
                            DensityUtil.dip2px(mContext,8f),
                            DensityUtil.dip2px(mContext,5f))
                    textSize = 14f
                    text = it.displayName
                    setTextColor(Color.parseColor("#757575"))
                    setBackgroundResource(R.drawable.bg_tag_gray_corner_16dp)
                    // The id is stored on the view so the click listener can read which knowledge
                    // was tapped.
                    tag = it.id
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Assumes the tag holds an Int. For a tag with id 42, the activity
                            // receives root_knowledge_id 42 and no knowledge_id extra.
                            val rootKnowledgeId = v?.tag as Int
                            AbilitySelectActivity.getIntent(mContext).apply {
                                putExtra("root_knowledge_id", rootKnowledgeId)
                                mContext.startActivity(this)
                            }
                        }
                    })
                }
                tagView.addView(tagText)
            }
        }
    }


}
