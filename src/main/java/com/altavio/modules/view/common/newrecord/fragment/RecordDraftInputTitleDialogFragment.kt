/*
 * Shows a dialog that asks for a title before a record draft is saved. The draft and its media
 * arrive through the arguments set by getInstance and are read once the view exists; if there are
 * no arguments at all, the dialog closes. Earlier titles from DraftTitleCache appear as tappable
 * entries that fill the input. Confirming adds the title to that history, writes it onto the draft
 * and submits the draft with its media through DraftBoxService. When the submission emits, the
 * dialog closes and the host activity finishes with RESULT_OK.
 */
package com.altavio.modules.view.common.newrecord.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.cache.DraftTitleCache
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.service.DraftBoxService
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import kotlinx.android.synthetic.main.record_draft_save_input_title_dialog_layout.*

class RecordDraftInputTitleDialogFragment : AppCompatDialogFragment(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drops the default dialog title bar and applies the app's alert dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.EtuAlertDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.record_draft_save_input_title_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val draftData = arguments?.getSerializable("record_draft") as RecordDraft?
        val mediaPaths = arguments?.getSerializable("media_path_list") as ArrayList<Media>?
        if (arguments == null){
            dismiss()
            return
        }
        initView(draftData,mediaPaths)
    }

    private fun initView(draftData: RecordDraft?, mediaPaths: ArrayList<Media>?) {
        // An existing title is prefilled with the caret at its end, and the clear icon is shown
        // only when there is text to clear.
        if (StringUtils.isNotEmpty(draftData?.title)){
            inputEditText.setText(draftData?.title)
            inputEditText.setSelection(draftData?.title?.length ?: 0)
            inputClearImage.visibility = View.VISIBLE
        }else{
            inputClearImage.visibility = View.GONE
        }
        // Keeps the clear icon's visibility in step with whether the input is empty after each
        // edit.
        inputEditText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                inputClearImage.visibility = if (StringUtils.isNotEmpty(s?.toString()))  View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        inputClearImage.setOnClickListener { inputClearImage.visibility = View.GONE
            inputEditText.setText("") }
        val draftTitleHistory = DraftTitleCache.THIS.draftTitleHistory
        // Each stored title becomes its own view in the history container; with no history the
        // whole section is hidden.
        if (draftTitleHistory.isNotEmpty()){
            historyTitleContainer.visibility = View.VISIBLE
            draftTitleHistory.forEach {
                historyTitleContent.addView(getHistoryTitleTextView(it))
            }
        }else{
            historyTitleContainer.visibility = View.GONE
        }
        cancelBtn.setOnClickListener { dismiss() }
        sureBtn.setOnClickListener {
            // Ignores rapid repeat taps so one confirmation does not submit the draft twice.
            if (LetuUtils.isFastClick()) return@setOnClickListener
            // The host context is cast to BaseActivity, which supplies the lifecycle binding and
            // is finished on success.
            val activity = context as BaseActivity
            val inputText = inputEditText.text.toString()
            // The title enters the history before submission, whatever the submission's outcome.
            DraftTitleCache.THIS.addDraftTitleHistory(inputText)
            // With a null draft the title is not stored anywhere, yet submission is still
            // attempted.
            draftData?.title = inputText
            DraftBoxService
                    .submitDraft(activity, draftData, mediaPaths)
                    .compose(activity.bindToLifecycle<Any>())
                    .subscribe{
                        // Runs on each emitted item only; there is no error handler here, so a
                        // failed submission leaves the dialog open.
                        dismiss()
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }
        }
    }

    // Builds one history entry: wrap-content size, 8dp left and 9dp other padding, 14sp dark text
    // on one line, ellipsized at the end. Tapping it replaces the input with the title and puts
    // the caret after its last character, without submitting.
    private fun getHistoryTitleTextView(text:String):TextView{
        val textView = TextView(context)
        val params = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        textView.layoutParams = params
        textView.setPadding(DensityUtil.dip2px(context,8f),DensityUtil.dip2px(context,9f),
                DensityUtil.dip2px(context,9f),DensityUtil.dip2px(context,9f))
        textView.textSize = 14f
        textView.setTextColor(Color.parseColor("#212121"))
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_draft_save_history_title)
        textView.text = text
        textView.setOnClickListener {
            inputEditText.setText(text)
            inputEditText.setSelection(text.length)
        }
        return textView
    }

    companion object {

        /**
         * Both values are stored as Serializable arguments and may be null; onViewCreated reads
         * them back under the same keys.
         */
        fun getInstance(draftData: RecordDraft?, mediaPaths: ArrayList<Media>?) = RecordDraftInputTitleDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable("record_draft",draftData)
                putSerializable("media_path_list",mediaPaths)
            }
        }
    }
}
