/*
 * Accumulates paged analysis records together with a map of schools keyed by integer id, so
 * successive pages merge into one object. The init block starts both collections empty, addAll
 * folds in another page, and clear empties them before reloading.
 */
package com.altavio.modules.pojo.analysis

import com.altavio.modules.network.PagingResponse

import java.io.Serializable

class Analysis : PagingResponse<AnalysisRecord>(), Serializable {

    var schools: HashMap<Int, AnalysisSchool>? = null

    init {
        results = ArrayList<AnalysisRecord>()
        schools = HashMap<Int, AnalysisSchool>()
    }

    /**
     * count is replaced by the other page's count, not summed, and putAll overwrites any school
     * already stored under the same id.
     */
    fun addAll(analysis: Analysis) {
        this.count = analysis.count
        if (results != null) {
            this.results?.addAll(analysis.results)
        }
        if (analysis.schools != null) {
            if (this.schools != null) {
                this.schools?.putAll(analysis.schools!!)
            }
        }
    }

    fun clear() {
        this.count = 0
        results?.clear()
        schools?.clear()
    }

    class AnalysisSchool : Serializable {
        var id: Int = 0
        var name: String? = ""
    }
}
