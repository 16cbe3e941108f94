/*
 * Represents one entry in the list of new-record types, and converts stored record templates into
 * such entries through an RxJava Function. The converter fills only id, name, logo and link.
 * logoId, draft_box_count and filterListenter keep their defaults unless a caller sets them.
 */
package com.altavio.modules.pojo.newrecord.ui

import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate
import com.altavio.utils.LetuUtils
import com.altavio.utils.UrlUtils
import io.reactivex.functions.Function

class NewRecordType {

    var id: Int = 0
    var logoId: Int = 0
    var logo: String = ""
    var name:String = ""
    var link:String = ""
    var draft_box_count = 0
    var filterListenter: RecordFilterListenter? = null

    interface RecordFilterListenter {
        fun filter(): Boolean;
    }

    class RecordTemplateToUIFunction: Function<ArrayList<TNewRecordTemplate>, ArrayList<NewRecordType>> {
        override fun apply(tlist: ArrayList<TNewRecordTemplate>): ArrayList<NewRecordType> {
            var group: ArrayList<NewRecordType> = ArrayList()
            tlist.forEach {
                var recordType = NewRecordType()
                recordType.id = it.getTemplateId()
                // The Chinese name is used only when the current language is Chinese; any other
                // language gets name_en.
                recordType.name = if (LetuUtils.isCurrentLanguageChina()) it.name else it.name_en
                recordType.logo = UrlUtils.getThumbnailUrl(it.icon_id)
                // Every entry gets the same create link, with no template id appended.
                recordType.link = LetuUtils.getSchema() + "/record/create/"
                group.add(recordType)
            }
            return ArrayList(group)
        }

    }
}
