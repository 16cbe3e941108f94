/*
 * Represents one notification search hit, combining the raw notification data with optional search
 * highlights. The title and content getters prefer the first highlighted fragment, then fall back
 * to the plain field, then to an empty string. Content picks its Chinese or English fields by the
 * current language. The date, type label and sender name are all derived from data through
 * DateTimeUtils, string resources and OrgCache.
 */
package com.altavio.modules.pojo.search.notification

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.common.IUser
import com.altavio.modules.cache.OrgCache
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import java.io.Serializable

class NotificationSearchResult : Serializable, IUser {

    var id = 0

    var data: TeacherSearchResultData? = null

    var highlight: String? = null

    var source_highlight: SourceHighlight? = null

    val title: String get() {
        var title: String? = null
        if (source_highlight != null) {
            if (source_highlight!!.title != null) {
                // Only the first fragment is used, e.g. a highlight list of "a" and "b" gives the
                // title "a".
                title = source_highlight!!.title!![0]
            }
        }
        if (title == null) {
            if (data != null) {
                title = data!!.title
            }
        }
        return title ?: ""
    }

    class SourceHighlight : Serializable {
        var title: ArrayList<String>? = null
        var content: ArrayList<String>? = null
        var content_en: ArrayList<String>? = null
    }

    val content: String get() {
        var content: String? = null
        // The language choice decides both the highlight list and the fallback field: content for
        // Chinese, content_en otherwise.
        if (LetuUtils.isCurrentLanguageChina()) {
            if (source_highlight != null) {
                if (source_highlight!!.content != null) {
                    content = source_highlight!!.content!![0]
                }
            }
            if (content == null) {
                if (data != null) {
                    content = data!!.content
                }
            }
        } else {
            if (source_highlight != null) {
                if (source_highlight!!.content_en != null) {
                    content = source_highlight!!.content_en!![0]
                }
            }
            if (content == null) {
                if (data != null) {
                    content = data!!.content_en
                }
            }
        }

        return content ?: ""
    }

    val date: String
        get() {
            // Any exception thrown while formatting the date is swallowed and turned into an empty
            // string.
            return try {
                DateTimeUtils.getNotificationDateDuration(data?.created_at, 5)
            } catch (e: Exception) {
                ""
            }
        }

    val type: String
        get() {
            // The guardian label is shown only when action equals send_guardian_bulletin; every
            // other action, and missing data, gets the teacher label.
            return if (isParentBulletin) {
                MainApplication.getInstance().getString(R.string.hint_bulletin_guardian)
            } else {
                MainApplication.getInstance().getString(R.string.hint_bulletin_teacher)
            }
        }

    val sender: String
        get() {
            // When no cached user is found for the sender id, the name falls back to an empty
            // string.
            val user = OrgCache.THIS.getUserCacheById(data?.sender)
            return user?.name ?: ""
        }

    val isParentBulletin: Boolean
        get() {
            return "send_guardian_bulletin" == data?.action
        }


    override fun getUserColumn(): MutableList<Int> {
            val userIDs = mutableListOf<Int>()
            // At most one id, the sender, is reported; when data is null the list is empty.
            data?.let {
                userIDs.add(it.sender)
            }
            return userIDs
        }

    fun getTargetId(): Int {
        // When data is null, 0 is returned as the target id.
        return data?.target_id ?: 0
    }

    class TeacherSearchResultData : Serializable {
        var action = ""
        var id = 0
        var sender = 0
        var target_id = 0
        var target_label = ""
        var created_at = ""
        var title = ""
        var content = ""
        var content_en = ""
    }
}
