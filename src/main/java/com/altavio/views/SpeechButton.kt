/*
 * A microphone-styled text button that opens a speech dialog on click. It receives the recognised
 * text through onResult() and inserts it into the EditText set with bindEditText(). The dialog is
 * destroyed when the button leaves the window.
 */
package com.altavio.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView

import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.view.common.speech.SpeechManager
import com.altavio.modules.view.common.speech.ui.SpeechDialog
import com.altavio.utils.DensityUtil

class SpeechButton(context: Context, attrs: AttributeSet)
    : TextView(context, attrs), SpeechManager.OnResult {
    private var editText: EditText? = null
    private val speechDialog: SpeechDialog

    init {
        // Because of this cast, the view can only be created with a BaseActivity as its context;
        // any other context throws ClassCastException.
        speechDialog = SpeechDialog(context as BaseActivity, this)

        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_microphone, 0, 0, 0)
        setOnClickListener { speechDialog.startListening() }
        text = context.getString(R.string.feed_add_voice_to_text)
        gravity = Gravity.CENTER
        textSize = 14f
        setTextColor(Color.parseColor("#53a833"))
        setBackgroundResource(R.drawable.shape_bg_speech_button)

        val vPadding = DensityUtil.dip2px(context, 4f)
        val hPadding = DensityUtil.dip2px(context, 10f)
        setPadding(hPadding, vPadding, hPadding, vPadding)
    }

    fun bindEditText(editText: EditText) {
        this.editText = editText
    }

    override fun onDetachedFromWindow() {
        speechDialog.destroy()
        super.onDetachedFromWindow()
    }

    override fun onResult(result: String?) {
        // With no bound EditText, the result is dropped.
        editText?.let {
            val cursorIndex = it.selectionStart
            val editable = it.text
            // A focused field gets the text at the cursor; otherwise it is appended. With "abc"
            // and the cursor at 1, inserting "X" gives "aXbc" if the field is focused and "abcX"
            // if not.
            val index = if (it.isFocused) cursorIndex else editable.length
            editable.insert(index, result)
        }
    }
}
