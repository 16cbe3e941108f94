/*
 * Calls SpannableUtils.removeSpanStyle on the edited text after every change.
 */
package com.altavio.modules.view.common.bulletin.activity

import android.text.Editable
import android.text.TextWatcher
import com.altavio.utils.SpannableUtils

class ContentTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        SpannableUtils.removeSpanStyle(s)
    }
}
