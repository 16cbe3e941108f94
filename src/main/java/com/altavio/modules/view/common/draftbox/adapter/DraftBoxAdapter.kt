/*
 * Binds each DraftBox to a list row and switches the row's tap behaviour between selecting and
 * editing. In management state a tap toggles the row's checkbox, updates the shared selected-id
 * list and notifies the listener. Otherwise a tap fetches the draft's template and checks that it
 * is enabled and still holds every field the draft used. It then caches the template, opens the
 * record editor with the draft and finishes the hosting activity. The management flag is only read
 * in convert, so it affects rows as they are bound.
 */
package com.altavio.modules.view.common.draftbox.adapter

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.error.GetTemplateError
import com.altavio.modules.pojo.draftbox.DraftBox
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.service.NewRecordTemplateService
import com.altavio.modules.view.common.newrecord.activity.TeacherAddRecordActivity
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.ToastUtils
import retrofit2.Call
import retrofit2.Response

class DraftBoxAdapter(data: List<DraftBox>) : BaseQuickAdapter<DraftBox, BaseViewHolder>(R.layout.draft_box_item_layout, data) {

    private var mIsManagementState = false
    /**
     * Ids of drafts checked in management state; convert restores each checkbox from it, and the
     * row click adds or removes ids.
     */
    internal var mSelectedDraftIds = ArrayList<Int>()
    internal var mOnDraftClickListener: OnDraftClickListener? = null

    fun setOnDraftClickListener(onDraftClickListener: OnDraftClickListener) {
        mOnDraftClickListener = onDraftClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: DraftBox?) {
        helper ?: return
        helper.setText(R.id.draftTitleTV, item?.displayTitle)
        helper.setText(R.id.draftNameTV, item?.displayName)
        helper.setText(R.id.draftDateTV, DateTimeUtils.getDateDuration(item?.created_at, 7))

        val checkBox: AppCompatCheckBox = helper.getView(R.id.draftCheckBox)
        val rightIcon: ImageView = helper.getView(R.id.rightIV)
        // Set on every bind so a recycled view shows this item's selection rather than that of the
        // item it last held.
        checkBox.isChecked = mSelectedDraftIds.contains(item?.id)
        if (mIsManagementState) {
            checkBox.visibility = View.VISIBLE
            rightIcon.visibility = View.GONE
            // The listener is replaced on each bind so it captures this row's item and checkbox.
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The toggled state decides add or remove, and the listener is called only
                    // after the list is updated, so it sees the new selection.
                    checkBox.isChecked = !checkBox.isChecked
                    if (item != null) {
                        if (checkBox.isChecked) {
                            mSelectedDraftIds.add(item.id)
                        } else {
                            mSelectedDraftIds.remove(item.id)
                        }

                        mOnDraftClickListener?.onDraftClick(item)
                    }
                }
            })
        } else {
            checkBox.visibility = View.GONE
            rightIcon.visibility = View.VISIBLE
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    editDraft(item)
                }
            })
        }
    }

    private fun editDraft(data: DraftBox?) {
        // Requires the hosting context to be a BaseActivity.
        val context = mContext as BaseActivity
        data ?: return
        // Field ids the draft filled in, compared later against the template's enabled fields.
        val originFieldIds = ArrayList<Int>()
        for (field in data.obj_fields) {
            originFieldIds.add(field.obj_field_id)
        }

        // Every callback below dismisses this dialog.
        context.showLoadingDialog()
        // bindToLifecycle ties the request to the activity, so the callback does not run once the
        // activity's lifecycle ends it.
        NewRecordTemplateService.getTemplateById(data.obj_id.toString())
                .compose(context.bindToLifecycle())
                .subscribe(object : DataCallbackWithError<NewRecordTemplate, GetTemplateError>() {
                    override fun successful(template: NewRecordTemplate?, response: Response<*>?) {
                        context.dismissDialog()

                        if (template == null) return

                        // A disabled template blocks editing the draft entirely.
                        if (!template.enabled) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.toast_this_story_of_template_was_changed))
                            return
                        }

                        // Disabled fields are removed from the template in place, so they are left
                        // out of both the field check and the cached copy.
                        val iterator = template.fields.iterator()
                        while (iterator.hasNext()) {
                            val field = iterator.next()
                            if (!field.enabled) {
                                iterator.remove()
                            }
                        }

                        // Example: draft fields [3, 5] and enabled template fields [3, 4] give a
                        // missing 5, so the toast shows and the editor is not opened.
                        val fieldIds = ArrayList<Int>()
                        for (filed in template.fields) {
                            fieldIds.add(filed.id)
                        }

                        // Every field used by the draft must still be enabled in the template
                        for (fieldId in originFieldIds) {
                            if (!fieldIds.contains(fieldId)) {
                                ToastUtils.showToast(mContext, mContext.getString(R.string.toast_this_story_of_template_was_changed))
                                return
                            }
                        }

                        // 缓存该模板
                        template.toTNewRecordTemplate().save()

                        // The editor gets the template id and the draft converted to a record
                        // draft, then the draft list activity closes.
                        TeacherAddRecordActivity.startFromDraftBox(mContext, data.obj_id, data.toRecordDraft())

                        (mContext as BaseActivity).finish()
                    }

                    override fun failed(s: String?, call: Call<NewRecordTemplate>?) {
                        context.dismissDialog()
                        context.showToast(s)
                    }

                    override fun error(i: Int, e: Error<GetTemplateError>?) {
                        context.dismissDialog()
                        // Only a 404 shows a message; other error codes just close the dialog.
                        if (i == 404) {
                            context.showToast(MainApplication.getInstance().getString(R.string.hint_get_tempate_not_found))
                        }
                    }
                })
    }

    /**
     * Rows already on screen keep their mode until they are bound again.
     */
    fun setManagementState(isManagement: Boolean) {
        mIsManagementState = isManagement
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the selection.
     */
    val selectedDraftIds: ArrayList<Int> get() {
        return mSelectedDraftIds
    }

    interface OnDraftClickListener {

        fun onDraftClick(draftBox: DraftBox)
    }
}
