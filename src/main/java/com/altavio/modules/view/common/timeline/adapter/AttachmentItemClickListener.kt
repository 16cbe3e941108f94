/*
 * Opens the tapped attachment. The item position indexes the attachment list, and the entry's
 * type, id, name and size go to the adapter holder's attachment helper.
 */
package com.altavio.modules.view.common.timeline.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.modules.pojo.attachment.AttachmentFile

internal class AttachmentItemClickListener// 点击附件 打开文件
(private val attachment: List<Any>?, private val adapterHolder: TimelineAdapter.TimelineAdapterHolder?) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
        // A null list or a null entry gives null here, and then the click does nothing.
        val attachmentFile = attachment?.get(i) as AttachmentFile?
        if (attachmentFile != null)
            adapterHolder?.attachmentHelper?.openFile(attachmentFile.type, attachmentFile.id, attachmentFile.file_name, attachmentFile.size)
    }
}
