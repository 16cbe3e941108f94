/*
 * A search bar view that inflates its own layout and styles the hint, background and icons from
 * XML attributes or defaults. It reports every text change, trimmed, to one OnSearchListener.
 * While text is present the delete icon shows and the select-all label hides; empty text reverses
 * both. The select-all label's click handler comes from the host, and showSelectAllState swaps its
 * text between two string resources. Attributes must be read before init() applies them to the
 * inflated children, and listener() runs last because it wires those children.
 */
package com.altavio.modules.view.teacher.user.decorate

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.altavio.R
import com.altavio.utils.StringUtils

import kotlinx.android.synthetic.main.custom_search_view_layout.view.*

class CustomSearchView : FrameLayout {

    // 提示文字
    private var textHint = R.string.hint_search
    // 背景
    private var backgroundRes = R.drawable.bg_oval_search_gray
    // 图标
    private var searchIconRes = R.mipmap.icon_search_gray
    // 删除按钮
    private var deleteIconRes = R.mipmap.icon_delete
    // 全部选中的文字
    private var selectedAllStateRes = R.string.select_all
    // 全不选中的文字
    private var unselectedAllStateRes = R.string.un_select_all
    // 默认隐藏全选/全不选
    private var selectedAllVisible = false

    // Only one listener is held: addOnSearchListener replaces any earlier one rather than adding
    // another.
    private var listener: OnSearchListener? = null

    fun addOnSearchListener(onSearchListener: OnSearchListener) {
        this.listener = onSearchListener
    }

    // Built from code, the view keeps the default resources and starts with the select-all label
    // hidden.
    constructor(context: Context) : super(context) {
        init()
        listener()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        // Attributes are fetched by position in the CustomSearchView styleable array, so each
        // index must match that array's declared order; any attribute left unset falls back to the
        // same default as the field.
        val array = context.obtainStyledAttributes(attr, R.styleable.CustomSearchView)
        textHint = array.getResourceId(5, R.string.hint_search)
        backgroundRes = array.getResourceId(0, R.drawable.bg_oval_search_gray)
        searchIconRes = array.getResourceId(2, R.mipmap.icon_search_gray)
        deleteIconRes = array.getResourceId(1, R.mipmap.icon_delete)
        selectedAllStateRes = array.getResourceId(3, R.string.select_all)
        unselectedAllStateRes = array.getResourceId(6, R.string.un_select_all)
        selectedAllVisible = array.getBoolean(4, false)
        array.recycle()
        // The fields above must be set before init(), because init() copies them onto the inflated
        // views.
        init()
        listener()
    }

    private fun init() {
        // With a null parent the layout root's own params are dropped, so the view then forces
        // match-parent width and wrap-content height on itself.
        addView(LayoutInflater.from(context).inflate(R.layout.custom_search_view_layout, null))
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams = params
        searchEt.setHint(textHint)
        searchImg.setImageResource(searchIconRes)
        layout.setBackgroundResource(backgroundRes)
        deleteImg.setImageResource(deleteIconRes)
        selectAllText.visibility = if (selectedAllVisible) View.VISIBLE else View.GONE
    }

    private fun listener() {
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable?) {
                // Typing "a" shows the delete icon and hides the select-all label; clearing back
                // to empty hides the icon and shows the label, even if selectedAllVisible was
                // false.
                deleteImg.visibility = if (text != null && text.isNotEmpty()) {
                    selectAllText.visibility = View.GONE
                    View.VISIBLE
                } else {
                    selectAllText.visibility = View.VISIBLE
                    View.GONE
                }
                // Fires on every edit, including the clear done by the delete icon, so "  ab "
                // reaches the listener as "ab" and a clear reaches it as an empty string.
                listener?.onSearch(text.toString().trim())
            }
        })
        deleteImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only non-empty text is cleared; setText("") then triggers afterTextChanged,
                // which reports the empty query.
                if (StringUtils.isNotEmpty(searchEt.text.toString())) searchEt.setText("")
            }
        })
    }

    fun setOnSelectedAllListener(onClickListener: View.OnClickListener) {
        selectAllText.setOnClickListener(onClickListener)
    }

    fun showSelectAllTextView(show: Boolean) {
        selectAllText.visibility = if (show) View.VISIBLE else View.GONE
    }

    // true shows the selectedAllStateRes text and false shows the unselectedAllStateRes text.
    fun showSelectAllState(showSelectAll: Boolean) {
        if (showSelectAll) {
            selectAllText.text = context.getString(selectedAllStateRes)
        } else {
            selectAllText.text = context.getString(unselectedAllStateRes)
        }
    }

    interface OnSearchListener {
        fun onSearch(text: String)
    }
}
