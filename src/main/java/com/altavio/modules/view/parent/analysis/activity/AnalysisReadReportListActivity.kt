/*
 * Shows the reading reports of one child in a vertical list. The child id comes from the "user_id"
 * extra that start puts on the intent, and onCreateView sends it to AnalysisService. A successful
 * answer replaces the adapter's rows, and a failed one only shows a toast.
 */
package com.altavio.modules.view.parent.analysis.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.analysis.ReadBookReportData
import com.altavio.modules.service.AnalysisService
import com.altavio.modules.view.parent.analysis.adapter.ReadReportAdapter
import retrofit2.Call
import retrofit2.Response

/**
 * The reading reports of one child ("user_id"); a row opens the report.
 */
class AnalysisReadReportListActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = R.string.title_read_report

    override fun getLayout(): Int = R.layout.analysis_read_report_list_activity_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val recyclerView = findViewById<RecyclerView>(R.id.readReportListRv)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The list starts empty, and rows arrive only when the request below succeeds.
        val adapter = ReadReportAdapter(ArrayList())
        adapter.bindToRecyclerView(recyclerView)
        // If the "user_id" extra is missing, the id falls back to 0 and is still sent. The request
        // is bound to this activity's lifecycle.
        AnalysisService.THIS.getReadBookReportList(intent.getIntExtra("user_id", 0))
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<List<ReadBookReportData>>() {
                    override fun successful(data: List<ReadBookReportData>?, response: Response<*>?) {
                        // A null body clears the list instead of leaving the old rows in place.
                        adapter.setNewData(data ?: emptyList())
                    }

                    override fun failed(message: String?, call: Call<List<ReadBookReportData>>?) {
                        showToast(message)
                    }
                })
    }

    companion object {
        /**
         * Opening the screen through here guarantees that the "user_id" extra read by onCreateView
         * is present.
         */
        fun start(context: Context, userId: Int) {
            context.startActivity(Intent(context, AnalysisReadReportListActivity::class.java).putExtra("user_id", userId))
        }
    }
}
