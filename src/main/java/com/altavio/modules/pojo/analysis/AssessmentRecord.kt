/*
 * Serializable holder for one assessment result listed in an AnalysisRecord.
 */
package com.altavio.modules.pojo.analysis

import java.io.Serializable

class AssessmentRecord : Serializable {
    var id: Int? = 0
    var obj_id: String? = ""
    var obj_label: String? = ""
}
