/*
 * onCreateView takes the submit data and the optional draft from the intent. From the template's
 * parsed fields it keeps only the four participant and visibility types, sorts them by seq_number,
 * and has RecordAddHelper build their views into recordLayout. The submit menu item asks the same
 * helper to read those views back into submit data and hands it to NewRecordPresenter. The result
 * subscription is bound to the activity lifecycle, and a success finishes with RESULT_OK.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.NewRecordTemplateCache
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordWholeDTO
import com.altavio.modules.view.common.newrecord.presenter.NewRecordPresenter
import com.altavio.modules.view.common.newrecord.utils.RecordAddHelper

/**
 * Second step of a teacher's record: the participant and visibility fields that RecordAddFragment
 * leaves out, filled into the submit data of the first step, then the record is submitted.
 */
class TeacherSubmitRecordActivity : BaseHeadActivity() {
    /**
     * Built in onCreateView; onOptionsItemSelected relies on that having run.
     */
    private lateinit var mRecordAddHelper: RecordAddHelper

    override fun getLayout(): Int = R.layout.record_submit_activity_layout

    override fun getHeadTitle(): Int = R.string.teacher_record_title

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.let {
            it.setNavigationIcon(R.mipmap.icon_back_green_new)
            it.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        // A non-null cast: starting without submit_data throws here, and getIntent always sets it.
        val submitData = intent.getSerializableExtra("submit_data") as NewRecordWholeDTO
        // May be null when no draft is being continued.
        val draft = intent.getSerializableExtra("record_draft") as RecordDraft?
        val fieldTypes = listOf("select-student", "select-teacher", "limit-of-access", "parent-visibility")
        // If the template is not in the cache, fields is null and is passed on as is.
        val fields = NewRecordTemplateCache.getTemplateById(submitData.templateRecordTypeId)?.getParsedFields()
                ?.filterTo(ArrayList()) { it?.type in fieldTypes }
        // For example, seq_number values 3, 1, 2 end up in the order 1, 2, 3.
        fields?.sortBy { it.seq_number }
        mRecordAddHelper = RecordAddHelper(submitData, draft)
        mRecordAddHelper.initRecordView(submitData.templateRecordTypeId, fields, findViewById<LinearLayout>(R.id.recordLayout))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item has no listener of its own; its clicks arrive in onOptionsItemSelected.
        menu?.add(R.string.submit)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A null result means a required field is empty; its error is already shown.
        val submitData = mRecordAddHelper.getSubmitData(findViewById<LinearLayout>(R.id.recordLayout)) ?: return true
        // Each tap starts a new submission; bindToLifecycle ends the subscription when the
        // activity goes away.
        NewRecordPresenter().submitRecord(this, submitData)
                .compose(bindToLifecycle())
                .subscribe { success ->
                    // On failure the presenter has shown a toast and the screen stays for a retry.
                    if (success) {
                        // Tells the activity that started this screen that the record was
                        // submitted.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
        return true
    }

    companion object {
        fun getIntent(context: Context, submitData: NewRecordWholeDTO, draft: RecordDraft?): Intent {
            return Intent(context, TeacherSubmitRecordActivity::class.java).apply {
                putExtra("submit_data", submitData)
                putExtra("record_draft", draft)
            }
        }
    }
}
