/*
 * Shows the full list of users from a search on its own screen. openTeacherSearchPersonActivity
 * stores the list as a Serializable extra under "user_list". onCreateView reads it back under the
 * same key and lays it out vertically in personList. If the extra is missing, it shows a failure
 * toast and closes the screen before any view binding.
 */
package com.altavio.modules.view.teacher.search.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.search.adapter.TeacherSearchPersonAdapter
import kotlinx.android.synthetic.main.search_teacher_person_layout.*

import java.io.Serializable

/**
 * 描述 : 搜索界面的 人 查看更多
 */
class TeacherSearchPersonActivity : BaseHeadActivity() {
    companion object {
        fun openTeacherSearchPersonActivity(context: Context, users: List<User>) {
            val intent = Intent(context, TeacherSearchPersonActivity::class.java)
            intent.putExtra("user_list", users as Serializable)
            context.startActivity(intent)
        }
    }

    var userList: List<User>? = null
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The cast is unchecked, so a value of another type under this key fails only when it is
        // used later.
        userList = intent.getSerializableExtra("user_list") as List<User>?
        if (userList == null) {
            showToast(getString(R.string.hint_get_data_failure))
            // Returning after finish stops the layout manager and adapter from being set up for a
            // screen that is closing.
            finish()
            return
        }
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        personList.layoutManager = layoutManager
        // bindToRecyclerView attaches the adapter to personList itself, so no separate setAdapter
        // call is made.
        TeacherSearchPersonAdapter(userList ?: ArrayList()).bindToRecyclerView(personList)
    }

    override fun getHeadTitle(): Int {
        return R.string.hint_search_person_all_title
    }

    override fun getLayout(): Int {
        return R.layout.search_teacher_person_layout
    }
}
