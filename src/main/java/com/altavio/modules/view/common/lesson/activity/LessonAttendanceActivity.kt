/*
 * Reads the Attendance passed as a Serializable extra and finishes at once if it is missing. The
 * adapter gets the attendance's user column and the organization cache's user map, then the
 * attendance itself, and the list lays its items out three to a row.
 */
package com.altavio.modules.view.common.lesson.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.attendance.data.Attendance
import com.altavio.modules.view.common.lesson.adapter.LessonAttendanceItemAdapter

/**
 * Lists every user of a lesson's attendance with their state. Open it with
 * openLessonAttendanceActivity, which sets the "attendance" extra.
 */
class LessonAttendanceActivity : BaseHeadActivity() {

    override fun getLayout(): Int = R.layout.lesson_attendance_activity_layout

    override fun getHeadTitle(): Int = R.string.attendance_title

    companion object {
        fun openLessonAttendanceActivity(context: Context, attendance: Attendance) {
            val intent = Intent(context, LessonAttendanceActivity::class.java)
            // Stored as a Serializable, matching the getSerializableExtra read in onCreateView.
            intent.putExtra("attendance", attendance)
            context.startActivity(intent)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The nullable cast gives null for a missing extra; an extra of another type still throws
        // ClassCastException.
        val attendance = intent.getSerializableExtra("attendance") as Attendance?
        if (attendance == null) {
            finish()
            return
        }
        val adapter = LessonAttendanceItemAdapter(attendance.userColumn, OrgCache.THIS.userCacheMap)
        adapter.setAttendance(attendance)
        val recyclerView = findViewById<RecyclerView>(R.id.attendanceRecyclerView)
        // Three columns; for example, seven users fill two full rows and one item in a third.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
    }
}
