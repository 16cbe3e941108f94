/*
 * One visibility choice with Chinese and English text; the getters return the Chinese text in
 * Chinese mode and the English text otherwise, even when that is empty.
 */
package com.altavio.modules.pojo.newrecord

import com.altavio.utils.LetuUtils

import java.io.Serializable

class NewRecordVisibility : Serializable {

    var name: String = ""
    var name_en: String = ""
    var description: String = ""
    var description_en: String = ""
    var value: String = ""

    fun getTextName(): String {
        return if (LetuUtils.isCurrentLanguageChina()) name else name_en
    }

    fun getTextDescription(): String {
        return if (LetuUtils.isCurrentLanguageChina()) description else description_en
    }

}
