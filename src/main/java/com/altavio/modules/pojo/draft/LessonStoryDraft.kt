/*
 * Keeps one story draft per school and lesson in DraftCache, under the type "draft.lesson.story".
 * The draft body is a LessonStoryDraftExtra stored as Gson JSON in the Draft's extra column.
 * getDraft inserts the row on first use. The update and delete methods follow a decode, change one
 * field, re-encode and write pattern. They silently skip when no row or body exists, so callers
 * need getDraft before editing.
 */
package com.altavio.modules.pojo.draft

import com.altavio.modules.cache.DraftCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.utils.GsonHelper
import com.altavio.utils.StringUtils

import java.io.Serializable

object LessonStoryDraft : Serializable {
    /**
     * Replaces the stored selection wholesale with list, so passing an empty list clears it.
     */
    fun updateSelectedMediaBean(lessonId: Int, list: List<MediaBean>) {
        val draft = DraftCache.getDraftByBusinessTypeAndId("draft.lesson.story", generateId(lessonId))
        if (StringUtils.isNotEmpty(draft?.extra)) {
            val gson = GsonHelper.THIS.getGson()
            val extra: LessonStoryDraftExtra = gson.fromJson(draft?.extra, LessonStoryDraftExtra::class.java)
            extra.selectedMediaBeans.clear()
            extra.selectedMediaBeans.addAll(list)
            DraftCache.updateExtraByBusinessTypeAndId(draft!!.business_type, draft.business_id, gson.toJson(extra))
        }
    }

    /**
     * Drops every bean whose non-empty url matches bean.url. Beans with an empty url are kept.
     */
    fun deleteSelectedMediaBean(lessonId: Int, bean: MediaBean) {
        val draft: Draft? = DraftCache.getDraftByBusinessTypeAndId("draft.lesson.story", generateId(lessonId))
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
     * Only the text changes, and selected media stay as stored.
     */
    fun updateText(lessonId: Int, text: String) {
        val draft = DraftCache.getDraftByBusinessTypeAndId("draft.lesson.story", generateId(lessonId))
        if (StringUtils.isNotEmpty(draft?.extra)) {
            val gson = GsonHelper.THIS.getGson()
            val extra = gson.fromJson(draft?.extra, LessonStoryDraftExtra::class.java)
            extra.text = text
            DraftCache.updateExtraByBusinessTypeAndId(draft!!.business_type, draft.business_id, gson.toJson(extra))
        }
    }

    /**
     * An existing row with an empty extra returns an unsaved default with lessonId 0. A missing
     * row is created with the current school and lessonId, then stored.
     */
    fun getDraft(lessonId: Int): LessonStoryDraftExtra {
        var draft = DraftCache.getDraftByBusinessTypeAndId("draft.lesson.story", generateId(lessonId))
        if (null != draft) {
            return if (StringUtils.isNotEmpty(draft.extra)) {
                GsonHelper.THIS.getGson().fromJson(draft.extra, LessonStoryDraftExtra::class.java)
            } else {
                LessonStoryDraftExtra()
            }
        } else {
            var draft = Draft()
            draft.business_id = generateId(lessonId)
            draft.business_type = "draft.lesson.story"
            var extra = LessonStoryDraftExtra()
            extra.currentSchool = UserCache.THIS.getCurrentSchool()
            extra.lessonId = lessonId
            var json = GsonHelper.THIS.getGson().toJson(extra)
            draft.extra = json
            DraftCache.addOrUpdateDraft(draft)
            return extra
        }
    }

    fun clearDraft(lessonId: Int) {
        DraftCache.clearDraftByBusinessTypeAndId("draft.lesson.story", generateId(lessonId))
    }

    /**
     * For example, school "s1" and lesson 5 give "s1;5". The key changes if the current school
     * changes.
     */
    private fun generateId(lessonId: Int): String {
        return UserCache.THIS.getCurrentSchool() + ";" + lessonId
    }

    /**
     * A separate class from IndividualStoryDraft's, with no studentId field.
     */
    class LessonStoryDraftExtra {
        var lessonId: Int = 0
        var text: String? = ""
        var selectedMediaBeans = ArrayList<MediaBean>()
        var currentSchool: String? = ""
    }

}
