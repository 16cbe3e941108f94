/*
 * Shows abilities in sections. Each content row is one line of text: the ability name as a
 * dark-colored prefix, followed by its description.
 */
package com.altavio.modules.view.teacher.ability.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.view.isVisible

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.ability.Ability

class DialogAbilityAdapter(var data: ArrayList<SectionEntity<Ability>>) : BaseSectionQuickAdapter<SectionEntity<Ability>, BaseViewHolder>(R.layout.dialog_ability_adapter_item_layout, R.layout.dialog_ability_adapter_header_layout, data) {
    /**
     * A null section header is shown as an empty string.
     */
    override fun convertHead(helper: BaseViewHolder?, section: SectionEntity<Ability>?) {
        helper?.setText(R.id.headerText, section?.header ?: "")
    }

    override fun convert(helper: BaseViewHolder?, item: SectionEntity<Ability>?) {
        helper?.apply {

            val nameStr = item?.t?.name
            val descStr  = item?.t?.description

            // The trailing ": " separates the name from the description. For name "Reading" and
            // description "Fluency", the row reads "Reading: Fluency".
            val prefix = "$nameStr: "
            // Forces the row visible on each bind.
            itemView.isVisible = true

            val span = SpannableStringBuilder()
            span.append(prefix)
            span.append(descStr)
            // Only the prefix gets the #212121 color; the description keeps the TextView's own
            // color. For "Reading: " the span covers characters 0 to 9.
            span.setSpan(ForegroundColorSpan(Color.parseColor("#212121")), 0, prefix.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val tv = getView<TextView>(com.melsadex.santu.R.id.content)
            tv.text = span
            // The content view is shown only when its text has non-whitespace characters;
            // otherwise it is gone.
            setGone(com.melsadex.santu.R.id.content, tv.text.trim().length > 0)
        }
    }


}
