/*
 * Assembles a themed AlertDialog from one inflated layout, driven by a mutable Builder whose
 * fluent setters only record values. Builder.build or Builder.show passes the Builder to
 * EtuDialog.build, which reads its fields, reveals each layout section whose text is non-empty,
 * attaches an optional list adapter and wires the two text buttons. Button clicks reach
 * EtuDialogButtonClickListener with the dialog, the clicked view and the whole content view. The
 * click handlers read onPositive, onNegative and autoDismiss from the Builder at click time, so
 * changing those after build still takes effect, while every other field is read once during
 * build.
 */
package com.altavio.utils.dialog

import android.app.Activity
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.utils.DensityUtil
import com.altavio.utils.StringUtils

/**
 * 项目通用的对话框
 */
class EtuDialog(val builder: Builder) {

    /**
     * Inflates a fresh view with no parent on every call, so two builds from one Builder give two
     * separate dialogs; each section is made visible only when its builder value is non-empty,
     * otherwise the layout's own visibility stays.
     */
    fun build(): AlertDialog {
        val view = LayoutInflater.from(builder.activity).inflate(R.layout.etu_theme_dialog, null)

        // Fetched even without a title because the title image is drawn on this same view.
        val tvTitle = view.findViewById<TextView>(R.id.etu_alert_tv_title)
        if (StringUtils.isNotEmpty(builder.title)) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = builder.title
        }

        val tvTitleUnLimit = view.findViewById<TextView>(R.id.etu_alert_unlimit_tv_title)
        if (StringUtils.isNotEmpty(builder.unLimitedTitle)) {
            tvTitleUnLimit.visibility = View.VISIBLE
            tvTitleUnLimit.text = builder.unLimitedTitle
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.etu_alert_recycler)
        // A set adapter shows a vertical list; setHasFixedSize tells RecyclerView that adapter
        // changes do not resize the list view itself.
        builder.adapter?.let {
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(builder.activity, RecyclerView.VERTICAL, false)
            recyclerView.setHasFixedSize(true)
            // BaseQuickAdapter is bound through its own bindToRecyclerView instead of plain
            // assignment; any other adapter is set directly.
            if (it is BaseQuickAdapter<*, *>) {
                it.bindToRecyclerView(recyclerView)
            } else {
                recyclerView.adapter = it
            }

        }
        // Zero means no image; otherwise the drawable sits above the title text, separated by the
        // 16f padding converted by DensityUtil.
        if (builder.titleImage != 0) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, builder.titleImage, 0, 0)
            tvTitle.compoundDrawablePadding = DensityUtil.dip2px(builder.activity, 16f)
        }

        val tvContent = view.findViewById<TextView>(R.id.etu_alert_content)
        if (StringUtils.isNotEmpty(builder.content)) {
            tvContent.visibility = View.VISIBLE
            tvContent.text = builder.content
        }

        val scroll = view.findViewById<ScrollView>(R.id.etu_alert_scroll)
        val tvScrollContent = view.findViewById<TextView>(R.id.etu_alert_scroll_content)
        // Long text goes into the ScrollView's inner TextView, and it is the ScrollView that
        // becomes visible.
        if (StringUtils.isNotEmpty(builder.scrollContent)) {
            scroll.visibility = View.VISIBLE
            tvScrollContent.text = builder.scrollContent
        }

        val tvPositive = view.findViewById<TextView>(R.id.etu_alert_tv_positive)
        if (StringUtils.isNotEmpty(builder.positionText)) {
            tvPositive.visibility = View.VISIBLE
            tvPositive.text = builder.positionText
        }

        val tvNegetive = view.findViewById<TextView>(R.id.etu_alert_tv_negative)
        if (StringUtils.isNotEmpty(builder.negativeText)) {
            tvNegetive.visibility = View.VISIBLE
            tvNegetive.text = builder.negativeText
        }
        val inputText = view.findViewById<EditText>(R.id.etu_alert_et_input)
        val line = view.findViewById<View>(R.id.etu_alert_line)
        // Setting a hint is what turns the main input on, and the divider is hidden while it
        // shows. inputMaxLines goes through setLines, so 3 gives a box exactly 3 lines tall, and 0
        // keeps the layout's setting.
        if (StringUtils.isNotEmpty(builder.inputHint)) {
            inputText.hint = builder.inputHint
            inputText.visibility = View.VISIBLE
            line.visibility = View.GONE
            if (builder.inputMaxLines != 0) {
                inputText.setLines(builder.inputMaxLines)
            }
            // Replaces any filters from the layout; with the default 50, a 51st character is
            // rejected.
            inputText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(builder.inputMaxLength))

        }
        val inputTextReason = view.findViewById<EditText>(R.id.etu_alert_reason_et_input)
        // The reason field shares inputMaxLines and inputMaxLength with the main input. setLines
        // fixes both bounds, then setMinLines lowers the minimum: max 5 and min 2 give a field
        // from 2 to 5 lines tall.
        if (StringUtils.isNotEmpty(builder.inputReasonHint)) {
            inputTextReason.hint = builder.inputReasonHint
            inputTextReason.visibility = View.VISIBLE
            if (builder.inputMaxLines != 0) {
                inputTextReason.setLines(builder.inputMaxLines)
            }

            if (builder.inputMinLines != 0) {
                inputTextReason.setMinLines(builder.inputMinLines)
            }

            inputTextReason.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(builder.inputMaxLength))

        }

        // Colors are ARGB values passed to setTextColor, not resource ids; 0 means keep the layout
        // color, so fully transparent cannot be requested.
        if (builder.positiveColor != 0) {
            tvPositive.setTextColor(builder.positiveColor)
        }
        if (builder.negaticeColor != 0) {
            tvNegetive.setTextColor(builder.negaticeColor)
        }

        // Cancelable governs the back key; touch-outside cancelling is only ever switched off
        // here, never on, so otherwise the dialog's default applies.
        val dialogBuilder = AlertDialog.Builder(builder.activity, R.style.EtuAlertDialog)
        dialogBuilder.setView(view)
        dialogBuilder.setCancelable(builder.cancelable)
        val dialog = dialogBuilder.create()
        if (!builder.canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(false)
        }
        // Without a listener the buttons simply dismiss the dialog
        tvPositive.setOnClickListener {
            // The listener gets the inflated content view so it can read the input fields. Once a
            // listener is set, dismissing the dialog is its job unless autoDismiss is on.
            builder.onPositive?.onClick(dialog, it, view) ?: dialog.dismiss()
            // Runs after the listener, so the listener can still read the input fields before the
            // dialog closes.
            if (builder.autoDismiss) dialog.dismiss()
        }
        tvNegetive.setOnClickListener {
            builder.onNegative?.onClick(dialog, it, view) ?: dialog.dismiss()
            if (builder.autoDismiss) dialog.dismiss()
        }

        return dialog
    }

    class Builder(val activity: Activity) {
        var adapter: RecyclerView.Adapter<*>? = null
        var title: String? = null
        var unLimitedTitle: String? = null
        /**
         * Drawable resource id; 0 means no image.
         */
        var titleImage: Int = 0
        var content: String? = null
        var scrollContent: String? = null
        var inputHint: String? = null
        var inputReasonHint: String? = null
        var positionText: String? = null
        var negativeText: String? = null
        var cancelable = true
        var onPositive: EtuDialogButtonClickListener? = null
        var onNegative: EtuDialogButtonClickListener? = null
        var positiveColor: Int = 0
        var negaticeColor: Int = 0
        /**
         * Applies to both input fields, and only once their hint is set.
         */
        var inputMaxLength = 50
        /**
         * When true the dialog closes after any button listener runs.
         */
        var autoDismiss: Boolean = false
        var canceledOnTouchOutside = true
        /**
         * 0 leaves the layout's line count untouched; a non-zero value is applied as an exact line
         * count.
         */
        var inputMaxLines: Int = 0
        /**
         * Used only by the reason input.
         */
        var inputMinLines: Int = 0

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun unLimitedTitle(title: String): Builder {
            this.unLimitedTitle = title
            return this
        }


        fun adapter(adapter: RecyclerView.Adapter<*>): Builder {
            this.adapter = adapter
            return this
        }

        fun titleImage(@DrawableRes titleImage: Int): Builder {
            this.titleImage = titleImage
            return this
        }

        fun title(@StringRes title: Int): Builder {
            this.title = activity.getString(title)
            return this
        }

        fun content(content: String): Builder {
            this.content = content
            return this
        }

        fun scrollContent(content: String): Builder {
            this.scrollContent = content
            return this
        }

        fun content(@StringRes content: Int): Builder {
            this.content = activity.getString(content)
            return this
        }

        fun inputHint(inputHint: String): Builder {
            this.inputHint = inputHint
            return this
        }

        fun inputReasonHint(inputHint: String): Builder {
            this.inputReasonHint = inputHint
            return this
        }

        fun inputMaxLength(inputMaxLength: Int): Builder {
            this.inputMaxLength = inputMaxLength
            return this
        }

        fun inputMaxLines(inputMaxLines: Int): Builder {
            this.inputMaxLines = inputMaxLines
            return this
        }

        fun inputMinLines(inputMinLines: Int): Builder {
            this.inputMinLines = inputMinLines
            return this
        }

        fun positiveText(positiveText: String): Builder {
            this.positionText = positiveText
            return this
        }

        fun positiveText(@StringRes positiveText: Int): Builder {
            this.positionText = activity.getString(positiveText)
            return this
        }

        fun onPositive(onPositive: EtuDialogButtonClickListener): Builder {
            this.onPositive = onPositive
            return this
        }

        fun negativeText(negativeText: String): Builder {
            this.negativeText = negativeText
            return this
        }

        fun negativeText(@StringRes negativeText: Int): Builder {
            this.negativeText = activity.getString(negativeText)
            return this
        }

        fun onNegative(onNegative: EtuDialogButtonClickListener): Builder {
            this.onNegative = onNegative
            return this
        }

        fun positiveColor(color: Int): Builder {
            this.positiveColor = color
            return this
        }

        fun negativeColor(color: Int): Builder {
            this.negaticeColor = color
            return this
        }

        /**
         * Builds and shows in one step; use build to configure or show the dialog yourself.
         */
        fun show(): AlertDialog {
            val dialog = EtuDialog(this).build()
            dialog.show()
            return dialog
        }

        fun build(): AlertDialog {
            return EtuDialog(this).build()
        }

        fun autoDismiss(b: Boolean): Builder {
            this.autoDismiss = b
            return this
        }

        fun canceledOnTouchOutside(b: Boolean): Builder {
            this.canceledOnTouchOutside = b
            return this
        }

        /**
         * Passed to AlertDialog.Builder.setCancelable; false stops the back key from closing the
         * dialog.
         */
        fun cancelable(b: Boolean): Builder {
            this.cancelable = b
            return this
        }
    }

    /**
     * Declared as fun interface so Kotlin callers can pass a lambda; contentView is the whole
     * inflated layout, for finding input fields by id.
     */
    fun interface EtuDialogButtonClickListener {
        fun onClick(dialog: AlertDialog, button: View, contentView: View)
    }
}
