/*
 * Ability standard and its knowledge list, where both levels choose a display name by the same
 * fallback order.
 */
package com.altavio.modules.pojo.ability

import com.altavio.utils.LetuUtils

import java.util.ArrayList

class AbilityStandard {
    var display_name: String = ""
    var english_name: String = ""
    var knowledges: ArrayList<Knowledge> = arrayListOf()
    var type: String = ""

    val displayName: String
        get() {
            // An empty display_name falls back to english_name. Otherwise display_name wins when
            // isCurrentLanguageChina() is true, and it also wins when english_name is empty. For
            // example, "A" and "" give "A" in any language.
            return when {
                display_name.isEmpty() -> english_name
                LetuUtils.isCurrentLanguageChina() -> display_name
                english_name.isEmpty() -> display_name
                else -> english_name
            }
        }

    class Knowledge {
        var id: Int = 0
        var name: String = ""
        var name_en: String = ""

        val displayName: String
            get() {
                // Same fallback as the outer displayName, applied to name and name_en.
                return when {
                    name.isEmpty() -> name_en
                    LetuUtils.isCurrentLanguageChina() -> name
                    name_en.isEmpty() -> name
                    else -> name_en
                }
            }
    }
}
