/*
 * Shows an editable record form built from a template that is looked up by its record type id in
 * NewRecordTemplateCache. onCreateView resolves the id, parses the template's fields and prepares
 * a draft; it then hands that draft to a RecordAddHelper that owns the form's data. onViewCreated
 * shows a loading state and builds the form. If the template was not cached yet, the form waits
 * for a RecordTemplateUpdateEvent and builds itself then. The host reads the submission, draft and
 * media through getters that delegate to the helper.
 */
package com.altavio.modules.view.common.newrecord.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.cache.NewRecordTemplateCache
import com.altavio.modules.event.record.RecordTemplateUpdateEvent
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.newrecord.NewRecordWholeDTO
import com.altavio.modules.view.common.newrecord.utils.RecordAddHelper
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.UploadUtils
import com.altavio.utils.participants.ParticipantsDataControl

import kotlinx.android.synthetic.main.common_record_fragment_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecordAddFragment : BaseSupportFragment() {

    /**
     * Null until onCreateView runs, so every getter and check below falls back to null or false
     * before then.
     */
    private var mRecordAddHelper: RecordAddHelper? = null

    private var mTemplateRecordTypeId:Int = 0
    private var mTemplateFields: ArrayList<NewRecordTemplate.TemplateFiled>? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onUpdateRecordTemplate(event: RecordTemplateUpdateEvent){
        // A template update is acted on only while no fields have been loaded; later updates are
        // ignored.
        if (mTemplateFields == null )  {
            dismissUIShow()
           // The cache may still lack the template, leaving the fields null; the loading state is
           // dismissed anyway.
           mTemplateFields  = NewRecordTemplateCache.getTemplateById(mTemplateRecordTypeId)?.getParsedFields()
            initUI()
        }
    }

    override fun onCreateView(container: View, bundle: Bundle?) {
        // The id from arguments wins; the saved bundle is consulted only when the arguments give 0
        // or are missing.
        mTemplateRecordTypeId = arguments?.getInt("template_record_type_id", 0) ?: 0
        var recordDraft = arguments?.getSerializable("record_draft") as RecordDraft?
        if (bundle != null && mTemplateRecordTypeId == 0){
            mTemplateRecordTypeId = bundle.getInt("template_record_type_id", 0)
        }
        val newRecordTemplate = NewRecordTemplateCache.getTemplateById(mTemplateRecordTypeId)
        mTemplateFields = newRecordTemplate?.getParsedFields()
        // Without a passed draft, a fresh one comes from the template; if the template is missing
        // too, the helper gets a null draft.
        if (recordDraft == null){
            recordDraft = newRecordTemplate?.createRecordDraft()
        }

        mRecordAddHelper = RecordAddHelper(newRecordDraft = recordDraft)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        initUIShow(recordLayout?.parent as ViewGroup)
        showUILoading()
        // With no fields yet the loading view stays until onUpdateRecordTemplate dismisses it.
        if (mTemplateFields != null)  dismissUIShow()
        initUI()
    }

    val submitData: NewRecordWholeDTO? get() = mRecordAddHelper?.getSubmitData(recordLayout)

    val submitDraft: RecordDraft? get() = mRecordAddHelper?.getSubmitRecordDraft()

    val submitMedias: ArrayList<Media>? get() = mRecordAddHelper?.getMedias()

    private fun initUI() {

        // Drop null fields and, for teachers, the participant and visibility fields
        mTemplateFields?.let { templates ->
            val iterator = templates.iterator()
            while (iterator.hasNext()){
                val filed = iterator.next()
                // Removal goes through the iterator so the list can be edited in place while
                // walking it.
                if (filed == null){
                    iterator.remove()
                    continue
                }
                if (LetuUtils.isCurrentBuildRoleTeacher()) {
                    when(filed.type){
                        "select-student","select-teacher","limit-of-access","parent-visibility" -> iterator.remove()
                    }
                }
            }
        }
        mTemplateFields?.apply {
            // sortBy is stable, so fields with equal seq_number keep their existing relative
            // order.
            if (size > 1){
                sortBy {
                    it.seq_number
                }
            }
        }
        mRecordAddHelper?.initRecordView(mTemplateRecordTypeId,mTemplateFields, recordLayout)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so that onCreateView can still recover the id after recreation if the arguments
        // don't supply it.
        outState.putInt("template_record_type_id",mTemplateRecordTypeId)
        super.onSaveInstanceState(outState)
    }

    companion object {

        /**
         * Only the id is passed, so onCreateView always builds a new draft from the template for
         * fragments made here.
         */
        fun getInstance(templateId:Int) = RecordAddFragment().apply {
            arguments = Bundle().apply {
                putInt("template_record_type_id",templateId)
            }
        }
    }

    override fun getLayout() = R.layout.common_record_fragment_layout


    fun checkSubmitDataForParent(): Boolean = mRecordAddHelper?.checkSubmitDataForParent(recordLayout) ?: false
    fun checkHasModified(): Boolean = mRecordAddHelper?.checkHasModified(recordLayout) ?: false

    override fun onDestroy() {
        // Clears the shared participant and record state and stops receiving template events when
        // the form goes away.
        ParticipantsDataControl.clear()
        UploadUtils.checkSilentUploadStatusAfterStart(activity)
        EventBus.getDefault().unregister(this)
        RxRecordUtils.clear()
        super.onDestroy()
    }


}
