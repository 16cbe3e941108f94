/*
 * Renders search results as rows of item_person_search under a single user item type. For each
 * row, convert loads the avatar and then branches on is_student. Students get a combined name and
 * open the student detail screen, while everyone else shows the plain name and opens teacher info.
 * Both click handlers ignore taps that LetuUtils.isFastClick reports as too quick, so rapid taps
 * do not open the screen twice.
 */
package com.altavio.modules.view.teacher.search.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity
import com.altavio.modules.view.teacher.user.activity.TeacherInfoActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

class TeacherSearchPersonAdapter(data: List<User>) : BaseMultiItemQuickAdapter<User, BaseViewHolder>(data) {

    init {
        addItemType(C.MultiAdapterType.USER, R.layout.item_person_search)
    }

    override fun convert(helper: BaseViewHolder?, item: User?) {
        // A null holder leaves the row unbound.
        if (helper != null) {
            item?.displayUserAvatar(helper.getView(R.id.user_avatar))
            // A null item takes the else branch, showing an empty name and opening teacher info
            // with id 0.
            if (item != null && item.is_student) {
                helper.setText(R.id.user_name, getStudentName(item))
                helper.itemView.setOnClickListener {
                    if (LetuUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    mContext.startActivity(TeacherStudentDetailActivity.getIntent(mContext, item.id))
                }
            } else {
                helper.setText(R.id.user_name, getTeacherName(item))
                helper.itemView.setOnClickListener {
                    if (LetuUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    mContext.startActivity(TeacherInfoActivity.getIntent(mContext, item?.id ?: 0))
                }
            }
        }
    }

    /**
     * 姓名·英文名（昵称）
     */
    private fun getStudentName(user: User?): String {
        // Parts are appended only when non-empty. For example, name "Li", English name "Amy" and
        // nickname "Xiao" give "Li·Amy（Xiao）". With the name empty, the result starts at the
        // separator, as in "·Amy".
        var stringBuilder: String? = ""
        if (StringUtils.isNotEmpty(user?.name)) {
            stringBuilder = user?.name
        }
        if (StringUtils.isNotEmpty(user?.english_name)) {
            stringBuilder += "·${user?.english_name}"
        }
        if (StringUtils.isNotEmpty(user?.nickname)) {
            stringBuilder += "（${user?.nickname}）"
        }
        // Returns an empty string if the builder ends up null.
        return stringBuilder ?: ""
    }


    /**
     * Teachers show only the name, or an empty string when the user or name is null.
     */
    private fun getTeacherName(user: User?): String {
        return user?.name ?: ""
    }
}
