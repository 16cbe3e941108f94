/*
 * A multi-line text field for a record form, with a live character counter and voice input. Each
 * edit fires the text watcher, which sets modified, refreshes the counter and passes the text to
 * submitData. submitData clears the title error, notifies mDataChangeListener and writes the text
 * into the draft attribute, if there is one. Speech results come back through onResult and are
 * inserted into the same field. The secondary constructor sets its text only after the watcher is
 * attached, then resets modified to false so the preset text does not count as a user edit.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.modules.view.common.speech.SpeechManager
import com.altavio.modules.view.common.speech.ui.SpeechDialog
import com.altavio.utils.StringUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.rengwuxian.materialedittext.MaterialEditText

class MultiInputView : BaseRecordView<String>, SpeechManager.OnResult {
    /**
     * The context is cast to BaseActivity, so building this view with any other kind of Context
     * throws a ClassCastException.
     */
    private var speechDialog = SpeechDialog(context as BaseActivity, this)
    private var maxLength = 5000
    private var defaultText = ""
    companion object {
        const val MAX_DEFAULT = 5000
    }

    constructor(context: Context) : super(context) {
        addView(LayoutInflater.from(context).inflate(R.layout.record_view_multiinput_view_layout, null))
        // defaultText is still empty here, and the watcher is not attached yet, so this line never
        // reaches submitData.
        findViewById<MaterialEditText>(R.id.storyAddEtText).setText(defaultText)
        onTextChange()

        setTextCharacters(findViewById<MaterialEditText>(R.id.storyAddEtText).text?.length)
        findViewById<ImageView>(R.id.storyAddVoice).setOnClickListener {
            statisticCountEvent(this, "voiceToText_click")
            speechDialog.startListening()
        }
    }

    constructor(context: Context, text: String) : this(context) {
        // Setting the text after the primary constructor has run fires the watcher, which sets
        // modified to true; the next line undoes that.
        defaultText = text
        findViewById<MaterialEditText>(R.id.storyAddEtText).setText(defaultText)
        modified = false
    }

    private fun onTextChange() {
        findViewById<MaterialEditText>(R.id.storyAddEtText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    modified = true
                    // The counter is read again from the field rather than from s, so it counts
                    // the whole current text.
                    setTextCharacters(findViewById<MaterialEditText>(R.id.storyAddEtText).text?.length)
                    submitData(s.toString())
                }
            }
        })
    }

    /**
     * A null length leaves the counter unchanged. Going over the limit only turns the counter red;
     * the text is not cut. For example, 5001 characters with maxLength 5000 shows "5001/5000" in
     * red.
     */
    private fun setTextCharacters(characters: Int?) {
        characters ?: return
        if (characters > maxLength) {
            findViewById<TextView>(R.id.maxCharactersText).setTextColor(Color.RED)
        } else {
            findViewById<TextView>(R.id.maxCharactersText).setTextColor(Color.parseColor("#888888"))
        }
        findViewById<TextView>(R.id.maxCharactersText).text = "$characters/$maxLength"
    }

    override fun onResult(result: String?) {
        val msgEt = findViewById<MaterialEditText>(R.id.storyAddEtText)
        msgEt?.apply { 
            // Insert at the cursor, or append at the end when the field has no focus
            var start = selectionStart
            val editable = text
            // For example, with "abc" and the cursor after "a", a focused field becomes "aXbc" for
            // the result "X", and an unfocused one becomes "abcX".
            if (!isFocused) start = editable?.length ?: 0
            editable?.insert(start, result)
            submitData(findViewById<MaterialEditText>(R.id.storyAddEtText).text.toString())
        }
    }

    private fun submitData(resultText: String) {
        // Empty text leaves any error set by requestError in place, so a required field stays
        // marked until something is typed.
        if (resultText.isNotEmpty()) {
            findViewById<TextView>(R.id.textTitle).error = null
        }
        mDataChangeListener?.onDataChanged(resultText)
        val draftData = draftField?.data as RecordDraft.InputMultipleAttribute?
        draftData?.content = resultText
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        var inputAttribute: NewRecordTemplate.InputAttribute? = null
        // When type_data is not an InputAttribute, the hint becomes empty and no template default
        // is applied.
        if (templateField.type_data is NewRecordTemplate.InputAttribute) {
            inputAttribute = templateField.type_data as NewRecordTemplate.InputAttribute?
        }
        showTitle(templateField.hasTitle())
        setTitle(templateField.name)
        // 设置Hint
        val textHint = inputAttribute?.textHint ?: ""
        setHint(textHint)
        // 设置默认值
        if (StringUtils.isNotEmpty(inputAttribute?.default)) {
            // The template default wins over the constructor text, and setting it goes through the
            // watcher, which submits it.
            findViewById<MaterialEditText>(R.id.storyAddEtText).setText(inputAttribute?.default)
        } else if (StringUtils.isNotEmpty(defaultText)) {
            // The text given to the constructor reaches the listener here, once it is set.
            submitData(defaultText)
        }
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        var draftData = draftField.data as RecordDraft.InputMultipleAttribute?
        if (draftData != null) {
            // Non-empty draft content replaces what the field holds.
            if (StringUtils.isNotEmpty(draftData.content))
                findViewById<MaterialEditText>(R.id.storyAddEtText).setText(draftData.content)
        } else {
            draftData = RecordDraft.InputMultipleAttribute()
            draftField.data = draftData
        }
        // An empty or new draft takes the field's current text, so the draft and the view agree
        // before initDraftField runs.
        if (StringUtils.isEmpty(draftData.content)) {
            draftData.content = findViewById<MaterialEditText>(R.id.storyAddEtText).text.toString()
        }
        initDraftField(draftField)
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<String> {
        // INVISIBLE keeps the asterisk's space in the layout, while showTitle uses GONE.
        findViewById<TextView>(R.id.asterisk).visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return findViewById<TextView>(R.id.asterisk).visibility == View.VISIBLE
    }

    override fun hasData(): Boolean {
        // Returns false when the text is null or empty.
        return findViewById<MaterialEditText>(R.id.storyAddEtText).text?.isNotEmpty() == true
    }

    override fun requestError(error: String) {
        // The error is shown on the title, not on the input field, and submitData clears it once
        // non-empty text arrives.
        findViewById<TextView>(R.id.textTitle).requestFocus()
        findViewById<TextView>(R.id.textTitle).error = error
    }

    fun showTitle(show: Boolean): MultiInputView {
        // The title and the gray line are always shown or hidden together.
        findViewById<TextView>(R.id.textTitle).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.grayLineView).visibility = if (show) View.VISIBLE else View.GONE
        return this
    }

    fun setTitle(name: String): MultiInputView {
        this@MultiInputView.findViewById<TextView>(R.id.textTitle).text = name
        return this
    }

    fun setHint(hint: String): MultiInputView {
        this@MultiInputView.findViewById<MaterialEditText>(R.id.storyAddEtText).hint = hint
        return this
    }

    fun getTitle(): String {
        return this@MultiInputView.findViewById<TextView>(R.id.textTitle).text.toString()
    }

    /**
     * 设置默认值
     */
    fun setText(str: String): MultiInputView {
        findViewById<MaterialEditText>(R.id.storyAddEtText).setText(str)
        return this
    }

    /**
     * 设置最大限制
     */
    fun setMaxLength(max: Int): MultiInputView {
        // Refreshes the counter at once so its color and limit match the new maximum.
        maxLength = max
        setTextCharacters(findViewById<MaterialEditText>(R.id.storyAddEtText).text?.length)
        return this
    }

    override fun isInputView() = true

    override fun requestInput(): Boolean = true

    override fun getData() = findViewById<MaterialEditText>(R.id.storyAddEtText).text.toString()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        // Releases the speech dialog before the view leaves the window.
        speechDialog.destroy()
        super.onDetachedFromWindow()
    }
}
