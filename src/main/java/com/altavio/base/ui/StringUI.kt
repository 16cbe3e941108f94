/*
 * Specializes BaseUI for a TextView showing one fixed string, with the visible flag set from that
 * string at construction. The setText methods write the string, or "" when it is empty, and can
 * also apply visibility, using INVISIBLE or GONE as the hidden state. The overrides narrow the
 * return type to StringUI so that chains keep access to the text methods.
 */
package com.altavio.base.ui

import android.view.View
import android.widget.TextView

import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

class StringUI(val textStr: String?) : BaseUI() {

    init {
        // Visibility defaults to StringUtils.isNotEmpty(textStr); a later visible() call replaces
        // it.
        visible = StringUtils.isNotEmpty(textStr)
    }

    override fun targetView(view: View?): StringUI {
        targetView = view
        return this
    }

    override fun visible(show: Boolean?): StringUI {
        visible = show ?: false
        return this
    }

    fun setText(): StringUI {
        // The cast throws ClassCastException if the attached view is not a TextView, and the same
        // holds for the two methods below.
        targetView?.apply {
            (this as TextView).text = if (StringUtils.isEmpty(textStr)) "" else textStr!!
        } ?: throw IllegalStateException(" StringUI:target view is null ")
        return this
    }

    fun setTextAndVisible(): StringUI {
        targetView?.apply {
            (this as TextView).text = if (StringUtils.isEmpty(textStr)) "" else textStr!!
            this@apply.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        } ?: throw IllegalStateException(" StringUI:target view is null ")
        return this
    }

    fun setTextAndGone(): StringUI {
        targetView?.apply {
            (this as TextView).text = if (StringUtils.isEmpty(textStr)) "" else textStr!!
            this@apply.visibility = if (visible) View.VISIBLE else View.GONE
        } ?: throw IllegalStateException(" StringUI:target view is null ")
        return this
    }

    /**
     * The listener receives targetView, not the clicked v, and clicks are dropped while
     * LetuUtils.isFastClick() is true.
     */
    override fun onClick(listener: android.view.View.OnClickListener): StringUI {
        targetView?.apply {
            this@apply.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (LetuUtils.isFastClick()) return
                    listener.onClick(targetView)
                }

            })
        } ?: throw IllegalStateException(" StringUI:target view is null ")
        return this
    }

}
