/*
 * Models a record template received as data: top-level flags and localized text, plus field
 * definitions whose type_data holds one of the Attribute subclasses below. Getters on those
 * classes choose text by the current language and resolve defaults, either by index into a choices
 * list or by keys such as "visibility" and "comment" in an access_control map.
 * toTNewRecordTemplate copies the scalar properties into a TNewRecordTemplate and stores the field
 * list as one Gson JSON string.
 */
package com.altavio.modules.pojo.newrecord

import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

class NewRecordTemplate : Serializable {

    var allow_mobile: Boolean = false
    var allow_top: Boolean = false
    var allow_web: Boolean = false
    var enabled: Boolean = false
    var id: Int = 0
    var name: String = ""
    var name_en: String = ""
    var description: String = ""
    var description_en: String = ""
    var icon_id: String = ""
    var record_category: String = ""
    var updated_at: String = ""
    var fields: ArrayList<TemplateFiled> = ArrayList()

    class TemplateFiled : Serializable {
        // In Chinese mode this returns display_name; otherwise it returns display_name_en, falling
        // back to display_name when the English text is empty, so display_name "A" with
        // display_name_en "" gives "A" in either language.
        val name: String
            get() = if (LetuUtils.isCurrentLanguageChina()) display_name else if (display_name_en.isEmpty()) display_name else display_name_en

        var display_name: String = ""
        var display_name_en: String = ""
        var id: Int = 0
        var seq_number: Int = 0
        var type_data: Attribute? = null
        var required: Boolean = false
        var type: String = ""   //字段类型
        var enabled: Boolean = false

        //特定模板有 作特定处理
        fun hasTitle(): Boolean {
            // Only the exact type "input-multiple-no-title" reports no title; every other type,
            // including an empty string, returns true.
            return type != "input-multiple-no-title"
        }
    }

    /**
     * Common base so type_data can hold any attribute kind; it has no members, so callers must
     * cast to a subclass to read settings.
     */
    open class Attribute : Serializable


    class SelectUserAttribute : Attribute() {
        var limit: String = ""
    }

    class SelectSingleAttribute : Attribute() {
        var choices: ArrayList<String> = ArrayList()
        var default: Int = -1

        /**
         * Uses default as an index into choices and returns "" when it is negative or past the
         * end: with choices ["a","b"], default 1 gives "b" and default 2 gives "".
         */
        val defaultChoice: String
            get() = if (default >= 0 && choices.size > default) choices[default] else ""
    }

    class SelectMultipleAttribute : Attribute() {
        var choices: ArrayList<String> = ArrayList()
        var default: ArrayList<Int> = ArrayList()


        /**
         * 获取默认选项value的List 嗯
         */
        val defaultList: ArrayList<String>
            get() {
                val defaultList: ArrayList<String> = ArrayList()
                // Out-of-range indices are skipped rather than failing, and duplicates are kept,
                // so choices ["a","b"] with default [1,5,1] gives ["b","b"].
                default?.let {
                    for (i in default) {
                        if (i >= 0 && choices.size > i) {
                            defaultList.add(choices[i])
                        }

                    }
                }
                return defaultList
            }
    }

    class InputAttribute : Attribute() {
        /**
         * @return TextField界面上的hint 例如 输入标题
         */
        val textHint: String?
            get() = if (LetuUtils.isCurrentLanguageChina()) hint else if (StringUtils.isEmpty(hint_en)) hint else hint_en
        /**
         * hint is what textHint returns in Chinese mode, and also whenever hint_en is null or
         * empty.
         */
        var hint: String = ""
        var hint_en: String? = ""
        var default: String = ""
    }

    class DateTimeAttribute : Attribute() {
        var default: String = ""
    }

    class TeacherVisibilityAttribute : Attribute() {
        var choices: ArrayList<NewRecordVisibility> = ArrayList()
        var hint: String = ""
        var visibility: String = ""
        //visibility 默认值 需要从 access_control 中找visibility这个子map的value
        var access_control: LinkedHashMap<String, AccessControl> = LinkedHashMap()

        class AccessControl : Serializable {
            var force: Boolean = false
            var value: String = ""
        }

        /**
         * @return visibility 的默认值
         */
        val default: String?
            get() = access_control["visibility"]?.value //返回NewRecordTemplate 中的下拉框选项对应的value值 比如:好友

        /**
         * @return visibility是否是forcible 返回是否是强制类型
         */
        fun getVisibilityForcible(): Boolean {
            // Like default above, this reads the "visibility" entry; when that key is absent,
            // default gives null while this gives false.
            return access_control["visibility"]?.force ?: false
        }
    }

    class ParentVisibilityAttribute : Attribute() {
        var visibility: String = ""
        var comment: String = ""
        /**
         * Entries keyed "visibility" and "comment" feed the getters below; an absent key makes the
         * default getters return null and the forcible getters return false.
         */
        var access_control: LinkedHashMap<String, AccessControl> = LinkedHashMap()
        var visible: Boolean = true

        class AccessControl : Serializable {
            var force: Boolean = false
            var value: Boolean = false
        }

        /**
         * @return visibility 的默认值
         */
        val visibilityDefault: Boolean?
            get() = access_control["visibility"]?.value

        /**
         * @return comment 的默认值
         */
        val commentDefault: Boolean?
            get() = access_control["comment"]?.value

        /**
         * @return visibility是否是forcible 返回是否是强制类型
         */
        val visibilityForcible: Boolean
            get() = access_control["visibility"]?.force ?: false

        /**
         * @return comment是否是forcible 返回是否是强制类型
         */
        val commentForcible: Boolean
            get() = access_control["comment"]?.force ?: false
    }

    class DefaultAttribute : Attribute()

    fun toTNewRecordTemplate(): TNewRecordTemplate {
        return TNewRecordTemplate().apply {
            setId(this@NewRecordTemplate.id)
            name = this@NewRecordTemplate.name
            name_en = this@NewRecordTemplate.name_en
            description = this@NewRecordTemplate.description
            description_en = this@NewRecordTemplate.description_en
            icon_id = this@NewRecordTemplate.icon_id
            allow_top = this@NewRecordTemplate.allow_top
            record_category = this@NewRecordTemplate.record_category
            allow_mobile = this@NewRecordTemplate.allow_mobile
            allow_web = this@NewRecordTemplate.allow_web
            updated_at = this@NewRecordTemplate.updated_at
            // Flattens the whole field list, each field's type_data included, into one JSON string
            // for storage.
            fields = GsonHelper.THIS.gson.toJson(this@NewRecordTemplate.fields)
        }
    }

}
