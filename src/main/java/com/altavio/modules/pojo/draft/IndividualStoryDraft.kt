/*
 * Keeps one story draft per school, lesson and student in DraftCache, under the type
 * "draft.individual.story". The draft body is a LessonStoryDraftExtra kept as Gson JSON in the
 * Draft's extra column. getDraft creates and saves the row when it is absent. Each update or
 * delete method reads the row, decodes the JSON, changes one part and writes the re-encoded JSON
 * back. Those methods do nothing when there is no row or its extra is empty, so getDraft must run
 * first for edits to be kept.
 */
package com.altavio.modules.pojo.draft

import com.altavio.modules.cache.DraftCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.utils.GsonHelper
import com.altavio.utils.StringUtils

import java.io.Serializable

object IndividualStoryDraft : Serializable {
    /**
     * Replaces the whole media selection with list, so an empty list clears it.
     */
    fun updateSelectedMediaBean(lessonId: Int, studentId: Int, list: List<MediaBean>) {
        val draft = DraftCache.getDraftByBusinessTypeAndId("draft.individual.story", generateId(lessonId, studentId))
        if (StringUtils.isNotEmpty(draft?.extra)) {
            val gson = GsonHelper.THIS.getGson()
            val extra: LessonStoryDraftExtra = gson.fromJson(draft?.extra, LessonStoryDraftExtra::class.java)
            extra.selectedMediaBeans.clear()
            extra.selectedMediaBeans.addAll(list)
            // A non-empty extra implies the draft was found, which is why the !! holds here.
            DraftCache.updateExtraByBusinessTypeAndId(draft!!.business_type, draft.business_id, gson.toJson(extra))
        }
    }

    /**
     * Removes every selected bean whose url is non-empty and equals bean.url, so duplicates of
     * that url all go. Beans with an empty url are never removed.
     */
    fun deleteSelectedMediaBean(lessonId: Int, studentId: Int, bean: MediaBean) {
        val draft: Draft? = DraftCache.getDraftByBusinessTypeAndId("draft.individual.story", generateId(lessonId, studentId))
        if (StringUtils.isNotEmpty(draft?.extra)) {
            val gson = GsonHelper.THIS.getGson()
            val extra: LessonStoryDraftExtra = gson.fromJson(draft?.extra, LessonStoryDraftExtra::class.java)
            val iterator: MutableIterator<MediaBean> = extra.selectedMediaBeans.iterator()
            while (iterator.hasNext()) {
                val b = iterator.next()
                if (StringUtils.isNotEmpty(b.url) && b.url == bean.url) {
                    iterator.remove()
                }
            }
            if (draft == null)
                throw  NullPointerException()
            else
                DraftCache.updateExtraByBusinessTypeAndId(draft.business_type, draft.business_id, gson.toJson(extra))
        }
    }

    /**
     * Overwrites only the text and leaves the media selection as stored.
     */
    fun updateText(lessonId: Int, studentId: Int, text: String) {
        val draft = DraftCache.getDraftByBusinessTypeAndId("draft.individual.story", generateId(lessonId, studentId))
        if (StringUtils.isNotEmpty(draft?.extra)) {
            val gson = GsonHelper.THIS.getGson()
            val extra = gson.fromJson(draft?.extra, LessonStoryDraftExtra::class.java)
            extra.text = text
            DraftCache.updateExtraByBusinessTypeAndId(draft!!.business_type, draft.business_id, gson.toJson(extra))
        }
    }

    /**
     * An existing row with an empty extra yields a fresh default that is not saved, with lessonId
     * and studentId left at 0. A missing row is created and stored with the school, lesson and
     * student filled in.
     */
    fun getDraft(lessonId: Int, studentId: Int): LessonStoryDraftExtra {
        var draft = DraftCache.getDraftByBusinessTypeAndId("draft.individual.story", generateId(lessonId, studentId))
        if (null != draft) {
            return if (StringUtils.isNotEmpty(draft.extra)) {
                GsonHelper.THIS.getGson().fromJson(draft.extra, LessonStoryDraftExtra::class.java)
            } else {
                LessonStoryDraftExtra()
            }
        } else {
            // This shadows the outer null draft with a new row to insert.
            val draft = Draft()
            draft.business_id = generateId(lessonId, studentId)
            draft.business_type = "draft.individual.story"
            val extra = LessonStoryDraftExtra()
            extra.currentSchool = UserCache.THIS.getCurrentSchool()
            extra.lessonId = lessonId
            extra.studentId = studentId
            val json = GsonHelper.THIS.getGson().toJson(extra)
            draft.extra = json
            DraftCache.addOrUpdateDraft(draft)
            return extra
        }
    }

    fun clearDraft(lessonId: Int, studentId: Int) {
        DraftCache.clearDraftByBusinessTypeAndId("draft.individual.story", generateId(lessonId, studentId))
    }

    /**
     * The key depends on the school in UserCache at call time. For example, school "s1", lesson 5
     * and student 7 give "s1;5;7".
     */
    private fun generateId(lessonId: Int, studentId: Int): String {
        return UserCache.THIS.getCurrentSchool() + ";" + lessonId + ";" + studentId
    }

    /**
     * Decoded from and encoded back into Draft.extra on every read and write.
     */
    class LessonStoryDraftExtra {
        var lessonId: Int = 0
        var studentId: Int = 0
        var text: String? = ""
        var selectedMediaBeans = ArrayList<MediaBean>()
        var currentSchool: String? = ""
    }

}
