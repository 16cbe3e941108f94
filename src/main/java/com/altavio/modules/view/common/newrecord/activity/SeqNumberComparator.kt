/*
 * Sorts NewRecordTemplate.TemplateFiled items by seq_number in ascending order using
 * compareValues. The generic T is cast, so any item that is not a TemplateFiled throws
 * ClassCastException.
 */
package com.altavio.modules.view.common.newrecord.activity

import com.altavio.modules.pojo.newrecord.NewRecordTemplate

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders template fields by their seq_number
class SeqNumberComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        val templateFiled: NewRecordTemplate.TemplateFiled = o as NewRecordTemplate.TemplateFiled
        val otherFiled: NewRecordTemplate.TemplateFiled = o1 as NewRecordTemplate.TemplateFiled

        return compareValues(templateFiled.seq_number, otherFiled.seq_number)
    }
}
