/*
 * Converts a response that maps child IDs to class IDs into one entry per child, each holding its
 * classes. ChildrenClassInfoFunction looks up every class ID in the response's class list and gets
 * each child's name from OrgCache. It turns child and class names into pinyin, which both types
 * return from sortValue. Each child's classes are sorted, then the list of children is sorted.
 */
package com.altavio.modules.pojo.classinfo.ui

import com.github.stuxuhai.jpinyin.PinyinException
import com.altavio.common.Sortable
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.classinfo.response.ChildrenClassInfoResponse
import com.altavio.utils.PinyinUtils
import com.altavio.utils.SortUtils

import io.reactivex.functions.Function

class ChildrenClassInfo : Sortable {
    var childId: Int = 0
    var childName: String = ""
    var pinyin: String = ""
    var classes: ArrayList<ClassInfo> = ArrayList()

    override fun sortValue(): String {
        return pinyin
    }

    /**
     * One class a child belongs to, filled from the response's class list.
     */
    class ClassInfo : Sortable {
        var isEmpty = false
        var classId: Int = 0
        var className: String = ""
        var logo: String = ""
        var pinyin: String = ""
        override fun sortValue(): String {
            return pinyin
        }
    }

    class ChildrenClassInfoFunction : Function<ChildrenClassInfoResponse, ArrayList<ChildrenClassInfo>> {
        /**
         * Declared for Java callers, since Kotlin has no checked exceptions;
         * PinyinUtils.convertToPinyin may throw it for child or class names.
         */
        @Throws(PinyinException::class)
        override fun apply(t: ChildrenClassInfoResponse): ArrayList<ChildrenClassInfo> {
            // Index classes by id so each child's class IDs resolve in one lookup; if two classes
            // share an id, associate keeps the later one.
            val classMap = t.classes.associate { it.id to it }
            return t.results
                    .map { value ->
                        ChildrenClassInfo().apply {
                            val userProfile= OrgCache.THIS.getUserCacheById(value.key.toInt())
                            childId = value.key.toInt()
                            childName = userProfile.getChildName()
                            // This pinyin is what sortValue returns, so it sets where the child
                            // lands when the list is sorted.
                            pinyin = PinyinUtils.convertToPinyin(childName)
                            classes.addAll(value.value.map { eachItem ->
                                val idItem = eachItem.toInt()
                                // A class ID absent from t.classes makes this throw
                                // NullPointerException, failing the whole conversion.
                                classMap[idItem]!!.let {
                                    ClassInfo().apply {
                                        classId = it.id
                                        className = it.name
                                        logo = it.logo
                                        pinyin = PinyinUtils.convertToPinyin(className)
                                    }
                                }
                            })
                            // Sorts only after every class is added, so each child's classes are
                            // ordered as a whole.
                            SortUtils.sortByPinyin(classes)
                        }
                    }
                    .apply { SortUtils.sortByPinyin(this) }
                    .toCollection(ArrayList())
        }
    }
}
