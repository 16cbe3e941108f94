/*
 * Builds preconfigured builders that let a JSON parser pick a concrete subclass for an element by
 * reading one string tag field of that element. Each method starts a fresh
 * MultiTypeJsonParser.Builder and chains four kinds of registration: the name of the tag field,
 * the base class being resolved, the class that encloses it, and one entry per tag value naming
 * the subclass to use. The builders are returned unbuilt, so callers finish configuring them and
 * create the parser themselves. The object keeps no state, so the methods can be called in any
 * order and each call yields an independent builder.
 */
package com.altavio.utils.gson

import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.readlog.ReadLog
import com.altavio.modules.pojo.timeline.Timeline
import com.altavio.modules.pojo.timeline.TimelineData
import com.altavio.modules.pojo.top.TopResponse

/**
 * Stateless holder, so one shared instance serves every caller.
 */
object MultiTypeJsonParserFactory {


    /**
     * Maps the tags of a new record template field to attribute classes, and several tags share
     * one class. For example, "select-student", "select-teacher", "select-children",
     * "select-people-student" and "select-people-teacher" all resolve to SelectUserAttribute,
     * while six tags, among them "location" and "upload-file", fall back to DefaultAttribute.
     */
    fun getNewRecordTemplateParserBuilder(): MultiTypeJsonParser.Builder<NewRecordTemplate.Attribute> {
        return MultiTypeJsonParser.Builder<NewRecordTemplate.Attribute>()
            .registerTypeElementName("type")
            .registerTargetClass(NewRecordTemplate.Attribute::class.java)
            .registerTargetUpperLevelClass(NewRecordTemplate.TemplateFiled::class.java)
            .registerTypeElementValueWithClassType("select-student", NewRecordTemplate.SelectUserAttribute::class.java)
            .registerTypeElementValueWithClassType("select-teacher", NewRecordTemplate.SelectUserAttribute::class.java)
            .registerTypeElementValueWithClassType("select-single", NewRecordTemplate.SelectSingleAttribute::class.java)
            .registerTypeElementValueWithClassType("select-multiple", NewRecordTemplate.SelectMultipleAttribute::class.java)
            .registerTypeElementValueWithClassType("input-multiple", NewRecordTemplate.InputAttribute::class.java)
            .registerTypeElementValueWithClassType("input-multiple-no-title", NewRecordTemplate.InputAttribute::class.java)
            .registerTypeElementValueWithClassType("limit-of-access", NewRecordTemplate.TeacherVisibilityAttribute::class.java)
            .registerTypeElementValueWithClassType("parent-visibility", NewRecordTemplate.ParentVisibilityAttribute::class.java)
            .registerTypeElementValueWithClassType("location", NewRecordTemplate.DefaultAttribute::class.java)
            .registerTypeElementValueWithClassType("tag", NewRecordTemplate.DefaultAttribute::class.java)
            .registerTypeElementValueWithClassType("happened-time", NewRecordTemplate.DefaultAttribute::class.java)
            .registerTypeElementValueWithClassType("select-lesson", NewRecordTemplate.DefaultAttribute::class.java)
            .registerTypeElementValueWithClassType("select-knowledge", NewRecordTemplate.DefaultAttribute::class.java)
            .registerTypeElementValueWithClassType("upload-file", NewRecordTemplate.DefaultAttribute::class.java)
            .registerTypeElementValueWithClassType("date", NewRecordTemplate.DateTimeAttribute::class.java)
            .registerTypeElementValueWithClassType("datetime", NewRecordTemplate.DateTimeAttribute::class.java)
            .registerTypeElementValueWithClassType("select-children", NewRecordTemplate.SelectUserAttribute::class.java)
            .registerTypeElementValueWithClassType("select-people-student", NewRecordTemplate.SelectUserAttribute::class.java)
            .registerTypeElementValueWithClassType("select-people-teacher", NewRecordTemplate.SelectUserAttribute::class.java)

    }

    /**
     * Resolves TimelineData items inside a Timeline by the "object_label" tag, where "record"
     * yields NewRecord and "dailyreadlog" yields ReadLog.
     */
    fun getTimelineParserBuilder() : MultiTypeJsonParser.Builder<TimelineData> {
        return MultiTypeJsonParser.Builder<TimelineData>()
            .registerTypeElementName("object_label")
            .registerTargetClass(TimelineData::class.java)
            .registerTargetUpperLevelClass(Timeline::class.java)
            .registerTypeElementValueWithClassType("record", NewRecord::class.java)
            .registerTypeElementValueWithClassType("dailyreadlog", ReadLog::class.java)
    }

    /**
     * Uses the same two tag values and the same target class as getTimelineParserBuilder, but
     * reads the tag from "obj_label" and registers TopResponse as the enclosing class, so the two
     * builders are not interchangeable.
     */
    fun getTopParserBuilder() : MultiTypeJsonParser.Builder<TimelineData> {
        return MultiTypeJsonParser.Builder<TimelineData>()
            .registerTypeElementName("obj_label")
            .registerTargetClass(TimelineData::class.java)
            .registerTargetUpperLevelClass(TopResponse::class.java)
            .registerTypeElementValueWithClassType("record", NewRecord::class.java)
            .registerTypeElementValueWithClassType("dailyreadlog", ReadLog::class.java)
    }



    /**
     * Covers the same nineteen tag strings as the template builder but reads them from
     * "obj_field_type" and maps them to RecordDraft classes with a finer split. "select-student"
     * and "select-people-student" go to SelectStudentAttribute, while "select-teacher",
     * "select-people-teacher" and "select-children" share SelectTeacherOrChildAttribute. Each of
     * the six tags that the template sends to DefaultAttribute gets its own draft class here.
     */
    fun getDraftBoxParserBuilder():
            MultiTypeJsonParser.Builder<RecordDraft.Attribute> {
        return MultiTypeJsonParser.Builder<RecordDraft.Attribute>()
            .registerTypeElementName("obj_field_type")
            .registerTargetClass(RecordDraft.Attribute::class.java)
            .registerTargetUpperLevelClass(RecordDraft.DraftField::class.java)
            .registerTypeElementValueWithClassType("input-multiple", RecordDraft.InputMultipleAttribute::class.java)
            .registerTypeElementValueWithClassType("input-multiple-no-title", RecordDraft.InputMultipleAttribute::class.java)
            .registerTypeElementValueWithClassType("select-knowledge", RecordDraft.SelectKnowledgeAttribute::class.java)
            .registerTypeElementValueWithClassType("select-student", RecordDraft.SelectStudentAttribute::class.java)
            .registerTypeElementValueWithClassType("select-people-student", RecordDraft.SelectStudentAttribute::class.java)
            .registerTypeElementValueWithClassType("select-teacher", RecordDraft.SelectTeacherOrChildAttribute::class.java)
            .registerTypeElementValueWithClassType("select-people-teacher", RecordDraft.SelectTeacherOrChildAttribute::class.java)
            .registerTypeElementValueWithClassType("tag", RecordDraft.TagAttribute::class.java)
            .registerTypeElementValueWithClassType("happened-time", RecordDraft.HappenedTimeAttribute::class.java)
            .registerTypeElementValueWithClassType("datetime", RecordDraft.DateAttribute::class.java)
            .registerTypeElementValueWithClassType("date", RecordDraft.DateAttribute::class.java)
            .registerTypeElementValueWithClassType("location", RecordDraft.LocationAttribute::class.java)
            .registerTypeElementValueWithClassType("limit-of-access", RecordDraft.LimitOfAccessAttribute::class.java)
            .registerTypeElementValueWithClassType("parent-visibility", RecordDraft.ParentVisibilityAttribute::class.java)
            .registerTypeElementValueWithClassType("upload-file", RecordDraft.UploadFileAttribute::class.java)
            .registerTypeElementValueWithClassType("select-single", RecordDraft.SelectSingleAttribute::class.java)
            .registerTypeElementValueWithClassType("select-multiple", RecordDraft.SelectMultipleAttribute::class.java)
            .registerTypeElementValueWithClassType("select-children",
                RecordDraft.SelectTeacherOrChildAttribute::class.java)
            .registerTypeElementValueWithClassType("select-lesson", RecordDraft.SelectLessonAttribute::class.java)

    }

}
