/*
 * Hosts a single AnalysisFragment inside a headed activity. The fragment is built for the child id
 * taken from the "user_id" extra, which start sets.
 */
package com.altavio.modules.view.parent.analysis.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.parent.analysis.fragment.AnalysisFragment

/**
 * The analysis reports of one child ("user_id"), listed by AnalysisFragment.
 */
class AnalysisReportListActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = R.string.title_analysis_report

    override fun getLayout(): Int = R.layout.campus_common_fragment_content_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // After a recreation, the fragment manager restores the fragment by itself, so adding it
        // again would put a second copy on top.
        if (savedInstanceState != null) return
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        // The cost is that the change is lost if the activity is then killed.
        supportFragmentManager.beginTransaction()
                .add(com.melsadex.santu.R.id.content, AnalysisFragment.getInstance(intent.getIntExtra("user_id", 0)))
                .commitAllowingStateLoss()
    }

    companion object {
        fun start(context: Context, userId: Int) {
            context.startActivity(Intent(context, AnalysisReportListActivity::class.java).putExtra("user_id", userId))
        }
    }
}
