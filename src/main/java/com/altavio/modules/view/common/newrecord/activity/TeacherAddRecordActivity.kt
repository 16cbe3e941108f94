/*
 * Hosts a RecordAddFragment for writing a teacher record, preloaded from a draft when the
 * launching intent carries one. The single options menu item reads the fragment's submit data and
 * draft and opens TeacherSubmitRecordActivity for a result. An OK result for that request closes
 * this screen as well. The back key and the toolbar navigation both go through exit(): it closes
 * at once when nothing was modified. Otherwise it offers draft saving in a bottom sheet when the
 * school config enables the draft box, or it shows a confirmation dialog. Every resume starts the
 * upload schedule service.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.view.common.newrecord.fragment.RecordAddFragment
import com.altavio.modules.view.common.newrecord.fragment.RecordDraftSaveBottomSheetFragment
import com.altavio.utils.LetuUtils
import com.altavio.utils.UploadUtils
import com.altavio.utils.dialog.EtuDialog

class TeacherAddRecordActivity : BaseHeadActivity() {
    /**
     * Template id read from the intent in onCreateView; stays 0 when the extra is absent.
     */
    private var mTemplateId = 0
    /**
     * Set to true only when the launching intent carried a draft.
     */
    private var mFromDraftBox = false
    /**
     * Assigned in onCreateView; exit() and onOptionsItemSelected read it, so they rely on that
     * having run first.
     */
    lateinit var fragment: RecordAddFragment

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (toolBar!=null){
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this,R.color.black))
        }
        mTemplateId = intent.getIntExtra("template_record_type_id", 0)
        // A missing extra gives null, and the fragment then starts without a draft.
        val draft = intent.getSerializableExtra("record_draft") as RecordDraft?
        fragment = RecordAddFragment.getInstance(mTemplateId)
        if (draft != null) {
            mFromDraftBox = true
            // The draft goes into the fragment's arguments before the transaction, so it is
            // present when the fragment is created.
            fragment.arguments?.putSerializable("record_draft", draft)
        }
        // commitAllowingStateLoss lets the add go ahead even if the activity state was already
        // saved.
        supportFragmentManager
                .beginTransaction()
                .add(com.melsadex.santu.R.id.content, fragment)
                .commitAllowingStateLoss()
    }

    override fun getLayout(): Int = R.layout.record_add_activity_layout

    override fun getHeadTitle(): Int = R.string.teacher_record_title

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds one always-visible item; onOptionsItemSelected does not check which item was
        // picked.
        menu?.add(R.string.next_step)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val submitData = fragment.submitData
        val draft = fragment.submitDraft
        // With null submit data nothing is launched, but true is still returned, so the selection
        // counts as handled.
        if (submitData != null) {
            startActivityForResult(TeacherSubmitRecordActivity.getIntent(this, submitData, draft), C.RequestCode.SUBMIT_RECORD)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for SUBMIT_RECORD closes the editor; a cancelled submit returns here with
        // the edits kept.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                C.RequestCode.SUBMIT_RECORD -> finish()
            }
        }
    }

    override fun getNavigationClick(): View.OnClickListener? {
        return object : View.OnClickListener{
            override fun onClick(v: View?) {
                exit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the submit screen.
        UploadUtils.startUploadScheduleService(this)
    }

    override fun onBackPressed() {
        exit()
    }

    private fun exit() {
        // Three outcomes: unmodified finishes at once; modified with the draft box enabled shows
        // the save sheet; modified without it asks for confirmation.
        if (fragment.checkHasModified()) {
            //学校开启草稿箱时询问是否保存至草稿箱
            if (LetuUtils.getSchoolConfig().record_draft_box) {
                val draftSaveFragment = RecordDraftSaveBottomSheetFragment()
                val bundle = Bundle()
                // The sheet gets the current draft and media list under these keys; this activity
                // does not finish itself on this path.
                bundle.putSerializable("record_draft", fragment.submitDraft)
                bundle.putSerializable("media_path_list", fragment.submitMedias)
                draftSaveFragment.arguments = bundle
                draftSaveFragment.show(supportFragmentManager, "draft")
            } else {
                exitDialog()
            }
        } else {
            finish()
        }
    }

    private fun exitDialog() {
        // Only the positive button gets a listener; it dismisses the dialog and finishes the
        // activity.
        var build = EtuDialog.Builder(this)
        build.content(getString(R.string.confirm_exit))
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
        build.onPositive(object : EtuDialog.EtuDialogButtonClickListener{
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
                finish()
            }
        })
                .build().show()
    }

    companion object {
        //从草稿箱进入
        fun startFromDraftBox(context: Context, templateId: Int?, draft: RecordDraft?) {
            val intent = Intent(context, TeacherAddRecordActivity::class.java)
            intent.putExtra("template_record_type_id", templateId)
            intent.putExtra("record_draft", draft)
            context.startActivity(intent)
        }
    }
}
