/*
 * Lists a student's guardian relations. Each relation's kith id is looked up in OrgCache. When a
 * cached user is found, the row shows that user's avatar and the text name(relation_name);
 * otherwise the row is hidden. Each bind also tells the listener whether its user was found.
 */
package com.altavio.modules.view.teacher.klass.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.UserRelation

class StudentGuardianAdapter(data: ArrayList<UserRelation>, mOnClickListener: OnClickListenter) : BaseMultiItemQuickAdapter<UserRelation, BaseViewHolder>(data) {
    interface OnClickListenter {
        fun showGuardian(show: Boolean)
    }

    var dataList = data

    init {
        addItemType(0, R.layout.student_guardian_item_layout) // 统一类型
    }

    var mOnClickListener: OnClickListenter = mOnClickListener

    override fun convert(helper: BaseViewHolder?, item: UserRelation?) {
        item?.apply {
            val userCache = OrgCache.THIS.getUserCacheById(kith)
            helper?.apply {
                setGone(R.id.itemLayout, userCache != null)
                // This runs once per bound row, so the listener ends up with the result of
                // whichever row was bound last, not a result for the whole list.
                mOnClickListener.showGuardian(userCache != null)
                val avatar = getView<ImageView>(R.id.avatar)
                userCache?.displayUserAvatar(avatar)
                val name = getView<TextView>(R.id.name)
                name.text = "${userCache?.name}($relation_name)"
            }
        }
    }
}
