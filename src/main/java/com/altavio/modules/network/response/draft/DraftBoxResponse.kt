/*
 * Holds one page of draft box results together with a total count.
 */
package com.altavio.modules.network.response.draft

import com.altavio.modules.pojo.draftbox.DraftBox

import java.util.ArrayList

class DraftBoxResponse {
    var count: Int = 0
    var results: ArrayList<DraftBox> = arrayListOf()
}
