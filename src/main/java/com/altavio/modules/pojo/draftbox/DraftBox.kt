/*
 * Holds a saved draft whose field values are raw JSON strings, and turns it into a RecordDraft
 * whose fields carry typed data. toRecordDraft copies the scalar properties one by one and fills
 * obj_fields through the fields getter, which passes each raw field to getFieldByType; that method
 * picks a Gson target class from obj_field_type. The other getters read obj_fields directly for
 * list display: the first non-empty text content, the files of the first upload field, and the
 * name and title to show. Nothing parsed is cached, so each getter read parses the JSON again.
 */
package com.altavio.modules.pojo.draftbox

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.orhanobut.logger.Logger
import java.io.Serializable
import java.util.Collections

/**
 * Implements Serializable, so the nested DraftField held in obj_fields also implements it, keeping
 * the whole draft serializable.
 */
class DraftBox :BaseSlientUploadModel(), Serializable {

    var id: Int = 0
    var obj_id: Int = 0
    var school_id: Int = 0
    var title: String = ""
    var name: String = ""
    var name_en: String = ""
    var type: String = ""
    var obj_label: String = ""
    var obj_updated_at: String = ""
    var client_role: String = ""
    var created_at: String = ""
    var created_by: String = ""
    var updated_at: String = ""
    var updated_by: String = ""
    /**
     * Each entry keeps its value as unparsed JSON in data; only the getters below and
     * getFieldByType interpret it.
     */
    var obj_fields: ArrayList<DraftField> = arrayListOf()
    var obj_is_updated:Boolean = true


    /**
     * Builds a new list on every read, one entry per obj_fields item in the same order; a field
     * with an unmatched type or bad JSON still appears, carrying only its id and type.
     */
    val fields: ArrayList<RecordDraft.DraftField>
        get() {
            val fields = arrayListOf<RecordDraft.DraftField>()
            obj_fields.forEach {
                fields.add(getFieldByType(it))
            }
            return fields
        }

    class DraftField : Serializable{

        var obj_field_id: Int = 0
        var obj_field_type: String = ""
        /**
         * JSON text whose shape depends on obj_field_type, for example an UploadFileAttribute
         * object when the type is upload-file.
         */
        var data: String = ""
    }

    fun toRecordDraft(): RecordDraft {
        val recordDraft = RecordDraft()
        recordDraft.id = id
        recordDraft.school_id = school_id
        recordDraft.title = title
        recordDraft.name = name
        recordDraft.name_en = name_en
        recordDraft.type = type
        recordDraft.obj_label = obj_label
        recordDraft.obj_id = obj_id
        recordDraft.obj_updated_at = obj_updated_at
        recordDraft.client_role = client_role
        recordDraft.created_at = created_at
        recordDraft.created_by = created_by
        recordDraft.updated_at = updated_at
        recordDraft.updated_by = updated_by
        // Parsing of every field happens at this point through the fields getter; obj_is_updated
        // is not copied onto the RecordDraft.
        recordDraft.obj_fields = fields
        return recordDraft
    }

    // Parses the field's JSON data into the attribute class matching its field type; unknown types keep no data
    private fun getFieldByType(draftFieldParam: DraftField): RecordDraft.DraftField {
        // Created before the try so that a failed parse still returns the field's id and type.
        val draftField = RecordDraft.DraftField(draftFieldParam.obj_field_id, draftFieldParam.obj_field_type)
        try {
            // Several type strings share one class: date and datetime map to DateAttribute,
            // select-teacher, select-children and select-people-teacher to
            // SelectTeacherOrChildAttribute, select-student and select-people-student to
            // SelectStudentAttribute, and both input-multiple types to InputMultipleAttribute. A
            // type with no branch here leaves data unset.
            when (draftFieldParam.obj_field_type) {
                "happened-time" -> {
                    val happenedTimeAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.HappenedTimeAttribute::class.java)
                    draftField.data = happenedTimeAttribute
                }
                "select-multiple" -> {
                    val selectMultipleAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectMultipleAttribute::class.java)
                    draftField.data = selectMultipleAttribute
                }
                "select-lesson" -> {
                    val selectLessonAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectLessonAttribute::class.java)
                    draftField.data = selectLessonAttribute
                }
                "select-teacher",
                "select-children" -> {
                    val selectTeacherOrChildAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectTeacherOrChildAttribute::class.java)
                    draftField.data = selectTeacherOrChildAttribute
                }
                "select-single" -> {
                    val selectSingleAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectSingleAttribute::class.java)
                    draftField.data = selectSingleAttribute
                }
                "select-knowledge" -> {
                    val selectKnowledgeAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectKnowledgeAttribute::class.java)
                    draftField.data = selectKnowledgeAttribute
                }
                "tag" -> {
                    val tagAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.TagAttribute::class.java)
                    draftField.data = tagAttribute
                }
                "date" -> {
                    val dateAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.DateAttribute::class.java)
                    draftField.data = dateAttribute
                }
                "datetime" -> {
                    val dateAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.DateAttribute::class.java)
                    draftField.data = dateAttribute
                }
                "select-student" -> {
                    val selectStudentAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectStudentAttribute::class.java)
                    draftField.data = selectStudentAttribute
                }
                "upload-file" -> {
                    val uploadFileAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.UploadFileAttribute::class.java)
                    draftField.data = uploadFileAttribute
                }
                "limit-of-access" -> {
                    val accessAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.LimitOfAccessAttribute::class.java)
                    draftField.data = accessAttribute
                }
                "input-multiple" -> {
                    val studentReachTextAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.InputMultipleAttribute::class.java)
                    draftField.data = studentReachTextAttribute
                }
                "input-multiple-no-title" -> {
                    val inputMultipleAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.InputMultipleAttribute::class.java)
                    draftField.data = inputMultipleAttribute
                }
                "location" -> {
                    val locationAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.LocationAttribute::class.java)
                    draftField.data = locationAttribute
                }
                "parent-visibility" -> {
                    val parentVisibilityAttribute = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.ParentVisibilityAttribute::class.java)
                    draftField.data = parentVisibilityAttribute
                }
                "select-people-student" ->{
                    draftField.data = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectStudentAttribute::class.java)
                }
                "select-people-teacher" ->{
                    draftField.data = GsonHelper.THIS.getGson().fromJson(draftFieldParam.data, RecordDraft.SelectTeacherOrChildAttribute::class.java)
                }
            }
        }catch (e:Exception){
            // Any exception, such as from malformed JSON, is logged and not rethrown, so the field
            // comes back without data.
            Logger.e(e.message)
        }
        return draftField
    }

    val recordDraftFirstContent: String
        get() {
            // Returns the content of the first text field whose content is non-empty; a text field
            // that parses to null or has empty content is passed over for the next one.
            for (docValue in obj_fields) {
                if (docValue.obj_field_type == "input-multiple" || docValue.obj_field_type == "input-multiple-no-title") {
                    // This parse has no try around it, so an exception from it reaches whoever
                    // reads recordDraftFirstContent.
                    val textAttribute = GsonHelper.THIS.getGson().fromJson(docValue.data, RecordDraft.InputMultipleAttribute::class.java)
                    if (textAttribute != null && StringUtils.isNotEmpty(textAttribute.content)) {
                        return textAttribute.content
                    }
                }
            }
            return ""
        }

    val recordDraftMedias: List<RecordDraft.UploadFileAttribute.File>
        get() {
            for (docValue in obj_fields) {
                // Only the first upload-file field is used: with fields [text, upload with null
                // files, upload with 2 files], the result is an empty list, because the later
                // upload field is never checked.
                if (docValue.obj_field_type == "upload-file") {
                    return GsonHelper.THIS.getGson().fromJson(docValue.data, RecordDraft.UploadFileAttribute::class.java)?.files ?: Collections.emptyList<RecordDraft.UploadFileAttribute.File>()
                }
            }
            // Reached when no field has type upload-file.
            return Collections.emptyList<RecordDraft.UploadFileAttribute.File>()
        }

    val displayName: String
        get() = LetuUtils.displayTextByLanguage(name, name_en)

    val displayTitle: String
        get() {
            // An empty title falls back to the localized draft_box_list_empty_title string, which
            // is read through the MainApplication instance.
            return if (StringUtils.isNotEmpty(title))
                title
            else
                MainApplication.getInstance().getString(R.string.draft_box_list_empty_title)
        }
}
