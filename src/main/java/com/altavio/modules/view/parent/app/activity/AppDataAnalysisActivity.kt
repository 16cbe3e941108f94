/*
 * Shows the entry screen for a child's analysis reports. It resolves the child id from the
 * launching intent and titles the toolbar with that child's cached name. It then makes three
 * layouts open the growth record, reading report and report list screens, each for the same id. It
 * also registers the toolbar for back-to-top taps and forwards those taps to mFragment.
 */
package com.altavio.modules.view.parent.app.activity

import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.view.parent.analysis.activity.AnalysisGrowthRecordActivity
import com.altavio.modules.view.parent.analysis.activity.AnalysisReadReportListActivity
import com.altavio.modules.view.parent.analysis.activity.AnalysisReportListActivity
import com.altavio.modules.view.parent.analysis.fragment.AnalysisFragment
import com.altavio.views.IBackToContentTopView

import android.os.Bundle

class AppDataAnalysisActivity : BaseHeadActivity(), IBackToContentTopView {

    /**
     * Not assigned in onCreateView, so onBackToContentTop checks isInitialized and ignores taps
     * until the field is set.
     */
    lateinit var mFragment: AnalysisFragment

    private var userId = 0

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        // An extra of 0 counts as absent. The id is then read from the child_id query parameter of
        // the intent's data URI, so child_id=12 gives 12.
        userId = intent.getIntExtra("child_id", 0)
        if (userId == 0) {
            this.intent.data?.also {
                userId = it.getQueryParameter("child_id").toInt()
            }
        }
        val user = OrgCache.THIS.getUserCacheById(userId)
        // The title joins the cached user's name and the report title string with a middle dot.
        getToolbar().title = "${user.name} · ${getString(R.string.title_analysis_report)}"

        findViewById<LinearLayout>(R.id.growUpLayout).setOnClickListener {
            AnalysisGrowthRecordActivity.start(this@AppDataAnalysisActivity,userId)
        }

        findViewById<LinearLayout>(R.id.readLayout).setOnClickListener {
            AnalysisReadReportListActivity.start(this@AppDataAnalysisActivity,userId)
        }

        findViewById<LinearLayout>(R.id.growthRecordLayout).setOnClickListener {
            AnalysisReportListActivity.start(this@AppDataAnalysisActivity,userId)
        }
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    override fun getHeadTitle(): Int {
        // Returns 0 because the title is set directly on the toolbar in onCreateView.
        return 0
    }

    override fun getLayout(): Int {
        return R.layout.app_data_analysis_activity_layout
    }

    override fun onBackToContentTop() {
        if (::mFragment.isInitialized) mFragment.onBackToContentTop()
    }

}
