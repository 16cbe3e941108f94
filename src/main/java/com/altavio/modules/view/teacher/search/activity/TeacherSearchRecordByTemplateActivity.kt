/*
 * Hosts a teacher timeline filtered to one template, titled with the caller's text. getIntent
 * packs the title and template id. onCreateView sets the toolbar title, builds a
 * TimelineTeacherQueryFilter with that id, and shows a TimelineTeacherFragment in the content
 * container. A fragment restored there after recreation is reused, and only a newly made one is
 * added.
 */
package com.altavio.modules.view.teacher.search.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.model.TimelineModel
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment

class TeacherSearchRecordByTemplateActivity: BaseHeadActivity() {

    companion object {
        fun getIntent(context: Context, title: String, templateId: Int): Intent {
            return Intent(context, TeacherSearchRecordByTemplateActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("template_id", templateId)
        }
    }

    override fun getLayout(): Int {
        return com.altavio.R.layout.common_fragment_content_layout
    }

    override fun getHeadTitle(): Int {
        // Returns 0 because the real title is a runtime string from the intent, set on the toolbar
        // in onCreateView.
        return 0
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val title = intent.getStringExtra("title")
        getToolbar()?.apply { this.title = title }

        // A missing extra gives template id 0.
        val templateId = intent.getIntExtra("template_id", 0)

        val filter: TimelineModel.TimelineTeacherQueryFilter = TimelineModel.TimelineTeacherQueryFilter()
        filter.template_id = templateId
        // After recreation the fragment manager has already put the old fragment back, so reusing
        // it avoids stacking a second copy.
        val restored = supportFragmentManager.findFragmentById(R.id.content) as? TimelineTeacherFragment
        val fragment = restored ?: TimelineTeacherFragment.getInstance(false, filter)

        fragment.onVisible()
        // commitAllowingStateLoss does not throw if state was already saved, but the add can then
        // be lost.
        if (restored == null) supportFragmentManager.beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss()

    }
}
