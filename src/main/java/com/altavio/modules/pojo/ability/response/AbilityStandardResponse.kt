/*
 * Response form of an ability standard, converted field by field into AbilityStandard and its
 * Knowledge items.
 */
package com.altavio.modules.pojo.ability.response

import com.altavio.modules.pojo.ability.AbilityStandard

import java.util.ArrayList

class AbilityStandardResponse {
    var display_name: String = ""
    var english_name: String = ""
    var knowledges: ArrayList<Knowledge> = arrayListOf()
    var type: String = ""

    class Knowledge {
        var id: Int = 0
        var name: String = ""
        var name_en: String = ""

        /**
         * Builds a new AbilityStandard.Knowledge with the same id and both names.
         */
        fun toKnowledge(): AbilityStandard.Knowledge {
            val knowledge = AbilityStandard.Knowledge()
            knowledge.id = id
            knowledge.name = name
            knowledge.name_en = name_en
            return knowledge
        }
    }

    fun toAbilityStandard(): AbilityStandard {
        val standard = AbilityStandard()
        standard.display_name = display_name
        standard.english_name = english_name
        // Appends converted items to the new standard's list, so an empty knowledges list gives an
        // empty list.
        knowledges.forEach { standard.knowledges.add(it.toKnowledge()) }
        standard.type = type
        return standard
    }
}
