/*
 * Hosts a TimelineTeacherFragment filtered to one class id. The id comes in through start and is
 * kept across recreation in the saved instance state. onCreateView reads the id, builds the query
 * filter, and then either reuses the fragment restored into the content container or adds a new
 * one.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.model.TimelineModel
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment

class KlassRecordActivity : BaseHeadActivity() {
    override fun getHeadTitle(): Int = R.string.menu_class_record

    override fun getLayout(): Int = R.layout.class_record_activity_layout

    /**
     * Stays 0 when no id was supplied. onSaveInstanceState stores it under the same key that start
     * uses.
     */
    var mClassId: Int = 0

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        toolBar?.let {
            it.setNavigationIcon(R.mipmap.icon_back_green_new)
            it.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }

        mClassId = intent.getIntExtra("class_id", 0)
        // Saved state is read only when the intent gave 0. For example, an intent extra of 12 wins
        // over a saved 5.
        if (savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState.getInt("class_id")
        }

        val filter = TimelineModel.TimelineTeacherQueryFilter()
        // This filter goes only to a newly created fragment. A restored fragment does not receive
        // it.
        filter.class_id = mClassId

        // A fragment restored with the saved state is kept, and is marked visible again so it loads.
        val restored = supportFragmentManager.findFragmentById(com.melsadex.santu.R.id.content) as? TimelineTeacherFragment
        restored?.onVisible()
        if (restored == null) {
            val fragment = TimelineTeacherFragment.getInstance(false, filter).apply {
                onVisible()
            }

            // commitAllowingStateLoss lets the add go through even after state has been saved,
            // though the add can then be lost on a later restore.
            supportFragmentManager.beginTransaction().add(com.melsadex.santu.R.id.content, fragment).commitAllowingStateLoss()
        }

    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }

    companion object {

        /**
         * Puts the class_id extra that onCreateView reads. Without it, the id stays 0.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassRecordActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }
}
