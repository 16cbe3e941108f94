/*
 * Bundles everything for one new record: the template's record type id, the submit parameters, its
 * tags and media, and whether original images are forced.
 */
package com.altavio.modules.pojo.newrecord

import com.altavio.modules.network.param.NewRecordSubmit
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.media.Media

import java.io.Serializable
import java.util.ArrayList

/**
 * 新纪录 整个的数据载体
 */
class NewRecordWholeDTO : Serializable {

    var templateRecordTypeId: Int = 0
    var newRecordSubmit: NewRecordSubmit = NewRecordSubmit()
    var tags: ArrayList<Tag> = ArrayList()
    var mediaList: ArrayList<Media> = ArrayList()
    var mediaIsOriginal: Boolean = false//是否强制原图
}
