/*
 * Models a nested archive payload: archives hold responses, and a response may hold a scale, each
 * level sharing ArchiveBase's bilingual text.
 */
package com.altavio.modules.pojo.archive.response

import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

class ArchiveResponse {
    var archives = ArrayList<ArchiveData>()

    open class ArchiveBase {
        var data = ""
        var data_en = ""

        // Returns data when LetuUtils.isCurrentLanguageChina() is true; otherwise returns data_en,
        // falling back to data if StringUtils.isEmpty reports data_en empty.
        val dataWithLanguage: String
            get() {
                if (LetuUtils.isCurrentLanguageChina()) {
                    return data
                }
                return if (!StringUtils.isEmpty(data_en)) {
                    data_en
                } else data
            }
    }

    class ArchiveData : ArchiveBase() {
        var responses = ArrayList<ArchiveDataResponse>()

    }

    class ArchiveDataResponse : ArchiveBase() {
        var scale: ArchiveDataResponseScale? = null
    }

    class ArchiveDataResponseScale : ArchiveBase()
}
