/*
 * Offers three choices when leaving a new record screen: save the draft, discard it, or cancel.
 * The draft and its media list come in through the fragment arguments. Saving hands them unchanged
 * to the title input dialog, discarding finishes the host activity, and cancel only closes this
 * sheet.
 */
package com.altavio.modules.view.common.newrecord.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.media.Media
import com.altavio.utils.statistic.statisticCountEvent
import kotlinx.android.synthetic.main.record_draft_save_bottom_fragment_layout.*

/**
 * 保存草稿底部弹窗
 */
class RecordDraftSaveBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.record_draft_save_bottom_fragment_layout, container, false)
        // Without arguments there is nothing to save, so the sheet dismisses itself, yet the
        // inflated view is still returned.
        if (arguments == null)
            dismiss()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values are null if their keys are missing, and they are passed on as nulls rather
        // than rejected.
        val recordDraft = (arguments?.getSerializable("record_draft")) as RecordDraft?
        val mediaPathList = (arguments?.getSerializable("media_path_list")) as ArrayList<Media>?
        initUI()
        setClickListener(recordDraft, mediaPathList)
    }

    private fun initUI() {
        saveDraftView.setText(R.string.save_draft)
        doNotSaveView.setText(R.string.do_not_save)
    }

    private fun setClickListener(draftData: RecordDraft?, mediaPaths: ArrayList<Media>?) {
        // The host must be a BaseActivity, otherwise this cast throws as soon as the listeners are
        // set up.
        val baseActivity = context as BaseActivity
        saveDraftView.setOnClickListener {
            statisticCountEvent(this, "saveDraft_click")
            dismiss()
            // The activity's fragment manager is used because this sheet has just been dismissed.
            RecordDraftInputTitleDialogFragment.getInstance(
                draftData,
                mediaPaths
            ).show(baseActivity.supportFragmentManager, "draftInputTitle")
        }
        doNotSaveView.setOnClickListener {
            statisticCountEvent(this, "donotSaveDraft")
            dismiss()
            baseActivity.finish()
        }
        cancelView.setOnClickListener {
            dismiss()
        }
    }


}
