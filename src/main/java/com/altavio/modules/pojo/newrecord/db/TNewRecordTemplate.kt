/*
 * Maps record templates to the t_record_template table through ActiveAndroid. The list of field
 * definitions is kept as a JSON string in fields and parsed back only when read. Two RxJava
 * Function classes convert whole lists between the NewRecordTemplate model and these rows, so they
 * can sit in a stream that loads from the network or the database. A row can also produce a
 * RecordDraft that points back to this template and its updated_at.
 */
package com.altavio.modules.pojo.newrecord.db

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.google.gson.reflect.TypeToken
import com.altavio.common.Sortable
import com.altavio.modules.cache.UserCache
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils
import io.reactivex.functions.Function
import java.util.ArrayList

/**
 * 记录模板
 *
 * 数据库表
 */
@Table(id = "_id", name = "t_record_template")
class TNewRecordTemplate : Model(), Sortable {

    /**
     * This template id is distinct from ActiveAndroid's own "_id" row key; being unique with
     * REPLACE, saving a template whose id already exists replaces the old row instead of adding a
     * second one.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private var id: Int = 0

    @Column
    var name: String = ""

    @Column
    var name_en: String = ""

    @Column
    var description: String = ""

    @Column
    var description_en: String = ""

    @Column
    var icon_id: String = ""

    @Column
    var allow_top: Boolean = false

    @Column
    var record_category: String = ""

    @Column
    var allow_mobile: Boolean = false

    @Column
    var allow_web: Boolean = false

    @Column
    var updated_at: String = ""

    @Column
    var fields: String = ""

    /**
     * Returns the template's own id, not the row's _id that Model manages.
     */
    fun getTemplateId() = id

    fun setId(id: Int) {
        this.id = id
    }

    /**
     * Parses fields again on every call, so a caller that needs the list several times should keep
     * the result.
     */
    fun getParsedFields(): ArrayList<NewRecordTemplate.TemplateFiled> {
        val type = object : TypeToken<ArrayList<NewRecordTemplate.TemplateFiled>>() {}.type
        return GsonHelper.THIS.gson.fromJson(fields, type)
    }

    /**
     * The sort key follows the UI language: name when the current language is Chinese, otherwise
     * name_en.
     */
    override fun sortValue(): String {
        return if (LetuUtils.isCurrentLanguageChina()) name else name_en
    }

    class RecordTemplateToDBFunction : Function<ArrayList<NewRecordTemplate>, ArrayList<TNewRecordTemplate>> {

        override fun apply(t: ArrayList<NewRecordTemplate>): ArrayList<TNewRecordTemplate> {
            // Each element goes through NewRecordTemplate::toTNewRecordTemplate, and list order is
            // kept.
            val dbTemplateList = t.map(NewRecordTemplate::toTNewRecordTemplate)
            return ArrayList(dbTemplateList)
        }

    }

    class RecordTemplateFromDBFunction : Function<ArrayList<TNewRecordTemplate>, ArrayList<NewRecordTemplate>> {

        override fun apply(t: ArrayList<TNewRecordTemplate>): ArrayList<NewRecordTemplate> {
            // Copies column by column; fields is the one value that is converted, from its JSON
            // text into a list of TemplateFiled.
            val templateList = t.map {
                val template = NewRecordTemplate()
                template.id = it.getTemplateId()
                template.name = it.name
                template.name_en = it.name_en
                template.description = it.description
                template.description_en = it.description_en
                template.icon_id = it.icon_id
                template.allow_top = it.allow_top
                template.record_category = it.record_category
                template.allow_mobile = it.allow_mobile
                template.allow_web = it.allow_web
                template.updated_at = it.updated_at
                template.fields = it.getParsedFields()
                template
            }
            return ArrayList(templateList)
        }

    }

    /**
     * Returns null when the build role is parent, so callers must handle a missing draft.
     */
    fun createRecordDraft(): RecordDraft? {
        if (LetuUtils.isCurrentBuildRoleParent()) {
            return null
        }
        val recordDraft = RecordDraft()
        recordDraft.school_id = UserCache.THIS.currentSchoolId
        recordDraft.name = name
        recordDraft.name_en = name_en
        // The fixed type and obj_label mark the draft as a record made from a template; obj_id and
        // obj_updated_at tie it to this template and its version.
        recordDraft.type = "record"
        recordDraft.obj_label = "template"
        recordDraft.obj_id = id
        recordDraft.obj_updated_at = updated_at
        // The role name is stored in lower case.
        recordDraft.client_role = LetuUtils.getCurrentBuildRole().toLowerCase()
        return recordDraft
    }
}
