/*
 * Describes one analysis row for a multi-item list; getItemType returns ANALYSIS_MULTITYPE_DATA
 * for every record, so all records share view type 1.
 */
package com.altavio.modules.pojo.analysis

import com.chad.library.adapter.base.entity.MultiItemEntity

class AnalysisRecord : MultiItemEntity {
    override fun getItemType() = ANALYSIS_MULTITYPE_DATA

    var id: Int? = 0
    var name: String? = ""
    var created_at: String? = ""
    var school_id: Int? = 0
    var created_by: Int? = 0
    var file_id: String? = ""
    var template_id: Int? = 0
    var user_ids: ArrayList<Int> = ArrayList()
    var assessment_results : ArrayList<AssessmentRecord>? = ArrayList()

    companion object {
        const val ANALYSIS_MULTITYPE_DATA = 1
    }
}
