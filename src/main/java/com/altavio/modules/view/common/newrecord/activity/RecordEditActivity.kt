/*
 * Lets a user edit an existing record. The launching intent supplies the record id, the template
 * id, the current text fields and the media files. The template is then fetched, and one editable
 * view is built for each enabled multi-line text field or upload field. Each text view writes its
 * edits straight into a ContentTextField held in newRecordSubmit, while the media view replaces
 * mediaViewData whenever it changes. On the menu action, submitEdit validates the child views,
 * wraps newRecordSubmit and the media data in a NewRecordWholeDTO and hands it to
 * NewRecordPresenter. initView must run before any submit, because it fills newRecordSubmit's id,
 * content list and files.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.error.GetTemplateError
import com.altavio.modules.network.param.NewRecordSubmit
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.newrecord.NewRecordWholeDTO
import com.altavio.modules.service.NewRecordTemplateService
import com.altavio.modules.view.common.newrecord.presenter.NewRecordPresenter
import com.altavio.modules.view.common.newrecord.view.MediaView
import com.altavio.modules.view.common.newrecord.view.MultiInputView
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.UploadUtils
import com.altavio.utils.dialog.EtuDialog

import java.io.Serializable

import kotlinx.android.synthetic.main.record_edit_layout.*

import retrofit2.Call
import retrofit2.Response

class RecordEditActivity : BaseHeadActivity() {

    var templateId: String? = null
    var recordId: String? = null

    var contentsData = arrayListOf<NewRecord.NewRecordContentField>() // 获取到的正文数据
    var attachmentFilesData = arrayListOf<Media>()  // 获取到的多媒体文件数据

    /**
     * Request body built up by initView; its content_fields entries are the same objects the text
     * listeners mutate, so edits need no separate collection step before submitting.
     */
    var newRecordSubmit = NewRecordSubmit()

    /**
     * Latest snapshot reported by the MediaView; if no upload field is shown or the user never
     * touches media, submitEdit sends this default instance's isOriginal and mediaList.
     */
    var mediaViewData = MediaView.MediaData()

    override fun getHeadTitle(): Int = R.string.record_edit_title

    override fun getLayout(): Int = R.layout.record_edit_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        templateId = intent.getStringExtra("template_id")
        recordId = intent.getStringExtra("record_id")
        // These extra keys must match the ones written by getIntent in the companion object.
        contentsData = intent.getSerializableExtra("content_fields") as ArrayList<NewRecord.NewRecordContentField> ?: arrayListOf()
        attachmentFilesData = intent.getSerializableExtra("files") as ArrayList<Media> ?: arrayListOf()
        
        initUIShow(toolbar.parent as ViewGroup)

        toolBar?.run {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(ContextCompat.getColor(this@RecordEditActivity, R.color.black))

            // The toolbar back arrow and the hardware back key (onBackPressed) both go through the
            // same confirmation dialog.
            setNavigationOnClickListener {
                showExitDialog()
            }
        }

        getTemplateById(templateId)

    }

    /**
     * 通过模板 id 请求数据
     */
    private fun getTemplateById(templateId: String?) {

        // The loading UI is dismissed in every callback below before any page close is scheduled.
        showUILoading()

        (
            if (LetuUtils.isCurrentBuildRoleTeacher()) {
                // Teachers load the template by the id from the intent; other roles use the parent
                // template observable, which does not take templateId.
                NewRecordTemplateService.getTemplateById(templateId)
            } else {
                NewRecordTemplateService.getParentTemplateObservable()
            }
        ).subscribe(object : DataCallbackWithError<NewRecordTemplate, GetTemplateError>() {
            override fun successful(t: NewRecordTemplate?, response: Response<*>) {
                dismissUIShow()

                // 当前模板被改变了
                if (t != null && !t.enabled) {
                    showToast(getString(R.string.toast_this_story_of_template_was_changed))
                    finishPage()
                    return
                } else {
                    val fields = filterEditableField(t)

                    if (fields.isEmpty()) {
                        showToast(getString(R.string.hint_get_tempate_empty_edit_content))
                        finishPage()
                    } else {
                        initView(fields, t)
                    }
                }
            }

            override fun failed(message: String?, call: Call<NewRecordTemplate>) {
                message?.let { showToast(it) }
                finishPage()
                dismissUIShow()
            }

            override fun error(code: Int, error: Error<GetTemplateError>) {
                dismissUIShow()
                // Only a 404 closes the page; any other error code just dismisses the loading UI
                // and leaves the screen open with no fields built.
                if (code == 404) {
                    showToast(MainApplication.getInstance().getString(R.string.hint_get_tempate_not_found))
                    finishPage()
                }
            }
        })
    }

    private fun finishPage() {
        // The 700 ms delay gives the toast time to show before the activity finishes.
        Handler().postDelayed({
            finish()
        }, 700)
    }

    /**
     * 获取可编辑的模板字段
     */
    private fun filterEditableField(template: NewRecordTemplate?): ArrayList<NewRecordTemplate.TemplateFiled> {
        val fields = arrayListOf<NewRecordTemplate.TemplateFiled>()

        // Only these three field types are editable here; fields of any other type are dropped,
        // and so are disabled ones.
        val typeFilter = arrayListOf("input-multiple", "input-multiple-no-title", "upload-file")

        template?.fields?.forEach {
            if (typeFilter.contains(it.type) && it.enabled) {
                fields.add(it)
            }
        }

        return fields
    }

    /**
     * 判断是否有可编辑的多媒体字段
     */
    private fun hasEditableMediaField(template: NewRecordTemplate?) = template?.fields?.any { "upload-file" == it.type && it.enabled }

    /**
     * Linear scan of the intent's contents: the first entry with a matching id wins, and a missing
     * entry or null content gives an empty string.
     */
    private fun getContentTextByFieldId(fieldId: Int): String {
        contentsData.forEach {
            if (it.template_field_id == fieldId) {
                return it.content ?: ""
            }
        }

        return ""
    }

    private fun initView(fields: List<NewRecordTemplate.TemplateFiled>, template: NewRecordTemplate?) {

        newRecordSubmit.id = recordId
        newRecordSubmit.content_fields = arrayListOf()
        // files becomes an empty list only when the template has an enabled upload field;
        // otherwise it stays null in the request.
        newRecordSubmit.files = if (hasEditableMediaField(template) == true) arrayListOf() else null

        // Sorting by seq_number fixes both the on-screen order and the order of content_fields,
        // e.g. fields with seq 3, 1, 2 are laid out as 1, 2, 3.
        fields.sortedBy { it.seq_number }.forEach {
            when (it.type) {
                "input-multiple",
                "input-multiple-no-title" -> {
                    val textField = NewRecordSubmit.ContentTextField()
                    val inputText = getContentTextByFieldId(it.id)

                    textField.template_field_id = it.id
                    textField.title = it.name
                    // Prefilling the content means a field the user never touches is still
                    // submitted with its old text.
                    textField.content = inputText

                    (newRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>).add(textField)

                    val view = MultiInputView(this)

                    view.setRecordListener(object : BaseRecordView.DataChangeListener<String> {
                        override fun onDataChanged(t: String) {
                            // Because textField is captured by this listener, every keystroke
                            // updates the object already stored in newRecordSubmit.
                            textField.content = t
                        }
                    }).createRecordView(it)

                    if (StringUtils.isNotEmpty(inputText)) {
                        view.setText(inputText)
                    }

                    recordLayout.addView(view)
                }

                "upload-file" -> {
                    val view = MediaView(this)

                    view.setRecordListener(object : BaseRecordView.DataChangeListener<MediaView.MediaData> {
                        override fun onDataChanged(t: MediaView.MediaData) {
                            mediaViewData = t
                        }
                    }).createRecordView(it)

                    // 初始化编辑界面所需的媒体数据
                    view.initMedias(attachmentFilesData)

                    recordLayout.addView(view)
                }

                else -> {

                }
            }
        }
    }

    /**
     * 提交前校验数据
     */
    private fun checkSubmitData(): Boolean {
        // Without the layout there is nothing to validate, so submitting is refused.
        if (recordLayout == null) {
            return false
        }

        for (index in 0 until recordLayout.childCount) {
            val view = recordLayout.getChildAt(index) as BaseRecordView<*>

            // A required view with no data gets its error shown and a toast; validation stops at
            // the first failing child, in layout order.
            if (view.isAsteriskVisible() && !view.hasData()) {
                view.requestError(view.errorMessage())
                showToast(view.errorMessage())
                return false
            }

            // 检查字符串长度
            if (view.isInputView() && (view.getData() as String).length > 5000) {
                showToast(getString(R.string.hint_words_maximum))
                return false
            }
        }

        return true
    }

    /**
     * 移除文本数据中为空的字段
     */
    private fun filterSubmitData() {
        (newRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>?)?.let {
            // Removing through the iterator allows entries to be deleted while the list is being
            // walked; null and empty contents are both dropped.
            val iterator = it.iterator()

            while (iterator.hasNext()) {
                if (iterator.next().content.isNullOrEmpty()) {
                    iterator.remove()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The single item is always shown as an action; onOptionsItemSelected does not check the
        // item id, so any selection submits.
        menu?.add(R.string.complete)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        submitEdit()
        return true
    }

    override fun onResume() {
        super.onResume()
        // The upload schedule service is started again on every resume, not just on first
        // creation.
        UploadUtils.startUploadScheduleService(this)
    }

    private fun submitEdit() {
        if (!checkSubmitData()) {
            return
        }

        val recordDTO = NewRecordWholeDTO()

        // A null templateId becomes 0; a non-numeric one makes toInt throw NumberFormatException.
        recordDTO.templateRecordTypeId = templateId?.toInt() ?: 0
        recordDTO.newRecordSubmit = newRecordSubmit
        recordDTO.mediaIsOriginal = mediaViewData.isOriginal
        recordDTO.mediaList = mediaViewData.mediaList

        // 提交
        NewRecordPresenter().submitRecord(this, recordDTO)
        .compose(bindToLifecycle())
        .subscribe {
            // The screen closes only when the submit stream emits; bindToLifecycle ties the
            // subscription to this activity's lifecycle.
            finish()
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showExitDialog() {
        val builder = EtuDialog.Builder(this)

        builder.content(getString(R.string.record_confirm_exit))
        builder.positiveText(getString(R.string.ok))
        builder.negativeText(getString(R.string.cancel))

        builder.onPositive(object :EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
                // Confirming leaves without saving any edits.
                finish()
            }
        })

        builder.build().show()
    }

    override fun onDestroy() {
        // The upload status is checked before super.onDestroy runs.
        UploadUtils.checkSilentUploadStatusAfterStart(this)
        super.onDestroy()
    }

    @Suppress("UNCHECKED_CAST")
    companion object {

        fun getIntent(
            context: Context,
            recordId: String?,
            templateId: String?,
            contentFields: ArrayList<NewRecord.NewRecordContentField>,
            files: List<Media>
        ): Intent {
            // The keys here must match those read in onCreateView; files is cast to Serializable
            // because a List has no putExtra overload, while the ArrayList is already
            // Serializable.
            return Intent(context, RecordEditActivity::class.java).apply {
                putExtra("record_id", recordId)
                putExtra("template_id", templateId)
                putExtra("content_fields", contentFields)
                putExtra("files", files as Serializable?)
            }
        }
    }

}
