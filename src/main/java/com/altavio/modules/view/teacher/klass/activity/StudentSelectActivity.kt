/*
 * Lists the students of one class from OrgCache, filters them as the user types, and opens the
 * check-in/out analysis for a tapped student. onCreateView reads the class id, binds the adapter,
 * loads the cached students, then attaches the search watcher and the click listener. After that
 * it sets the empty state once. Each edit of the search box queries the cache again and switches
 * between the list and the noStudents view. emptyLayout is used only for the first empty state.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.klass.adapter.StudentSelectedAdapter
import com.altavio.utils.LetuUtils

import kotlinx.android.synthetic.main.student_select_activity_layout.*

/**
 * @description:选择学生
 */
class StudentSelectActivity : BaseHeadActivity() {


    // Stays 0 when no class id arrives through the Intent or the saved state.
    var mClassId = 0

    lateinit var mAdapter: StudentSelectedAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    var mDatas = ArrayList<User>()



    companion object {
        private const val key = "class_id"
        fun start(context: Context, classId: Int) {
            var intent = Intent(context, StudentSelectActivity::class.java).apply {
                putExtra(key, classId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.apply {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(ContextCompat.getColor(this@StudentSelectActivity,R.color.black))
        }
        mClassId = intent.getIntExtra(key, 0)

        // The saved id is used only when the Intent gave 0.
        if (savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState?.getInt(key) ?: 0
        }
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        mAdapter = StudentSelectedAdapter(mDatas)
        mAdapter.bindToRecyclerView(recyclerView)


        initData(mClassId)
        onSearch()
        onItemClick()
        // Checked once, right after the cache load; search results after this use noStudents
        // instead of emptyLayout.
        if (mDatas.isEmpty()) {
            showEmpty()
        } else {
            hideEmpty()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(key, mClassId)
        super.onSaveInstanceState(outState)
    }

    override fun getHeadTitle(): Int {
        return R.string.title_view_student
    }

    override fun getLayout(): Int {
        return R.layout.student_select_activity_layout
    }

    private fun initData(classId: Int) {
        var cacheStudents = OrgCache.THIS.getMyClassStudentByClassId(classId)
        if (cacheStudents != null) {
            // When the cache returns null, mDatas stays the empty list and the list shows nothing;
            // otherwise the result must be an ArrayList for the cast.
            mDatas = cacheStudents as ArrayList<User>
        }
        mAdapter.setNewData(mDatas)
    }

    private fun onSearch() {
        studentSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val searchText = p0?.toString() ?: ""
                // Queries the cache again on every edit, with leading and trailing whitespace
                // trimmed from the text.
                mDatas = OrgCache.THIS.getMyClassStudentByClassIdOrText(mClassId, searchText.trim().toString()) as ArrayList<User>
                mAdapter.setNewData(mDatas)
                // Clears the first empty state; the branch below then overrides the list
                // visibility based on this result.
                hideEmpty()
                if (mDatas != null && !mDatas.isEmpty()) {
                    noStudents.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                } else {
                    noStudents.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * item click
     */
    private fun onItemClick() {
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (LetuUtils.isFastClick()) {
                return@setOnItemClickListener
            }
            var user = mAdapter.getItem(position)
            if (user != null) {
                // Opens the analysis screen for the tapped student's id.
                StudentCheckinoutAnalysisActivity.start(this, user.id)
            }
        }
    }

    /**
     * 展示空界面
     */
    private fun showEmpty() {
        recyclerView.visibility=View.GONE
        // Shows the "no student" hint with the class-empty icon in place of the hidden list.
        emptyLayout.showEmpty(getString(R.string.hint_empty_not_student),R.mipmap.icon_common_klass_empty)
    }

    /**
     * 隐藏空界面
     */
    private fun hideEmpty() {
        recyclerView.visibility=View.VISIBLE
        emptyLayout.hide()
    }
}
