/*
 * Turns a FeedRecord into a display item with its text, media, author name, a relative creation
 * time, a title and a list of avatar URLs. All the work happens in convertByMetaData, which
 * overrides the BaseDataConverterPojo hook. It looks up users and classes in the shared OrgCache
 * singleton. The optional Feed supplies a lesson map, and that map decides whether the item shows
 * the record's classes or its tagged users.
 */
package com.altavio.modules.pojo.feed

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.BaseDataConverterPojo
import com.altavio.modules.pojo.media.Media
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils

class FeedSimpleItem(metaData: FeedRecord, sourceData: Feed?)
    : BaseDataConverterPojo<FeedRecord, Feed?>(metaData, sourceData) {

    var id = 0
    var isTranslateTextVisible = false
    var knowledgeEvaluated = false
    var name: String = ""
    var createdBy: String = ""
    var createdAt: String = ""
    /**
     * This list stays mutable because the single-class branch appends to it. The other branches
     * replace it outright.
     */
    var avatars: MutableList<String> = ArrayList<String>()
    var text: String = ""
    var translateText: String = ""
    var medias: List<Media> = ArrayList<Media>()

    override fun convertByMetaData() {
        id = metaData.behavior_id
        text = metaData.data.text ?: ""
        knowledgeEvaluated = metaData.data.knowledge_evaluated
        medias = metaData.data.medias
        // When userPair is null, createdBy falls back to an empty string.
        val userPair = OrgCache.THIS.getUserCacheById(metaData.created_by)
        createdBy = userPair?.name ?: ""
        createdAt = DateTimeUtils.getDateDuration(metaData.created_at, 7)
        isTranslateTextVisible = metaData.data.isTranslateTextVisible
        // If there is no Feed or no matching lesson, lessonPojo is null and the class branch is
        // skipped, so tagged users are shown instead.
        val lessonMap = sourceData?.lessons
        val lessonPojo = lessonMap?.get(metaData.lesson_id)
        val classIdList = metaData.class_ids
        val userIdList = metaData.data.users

        // Lessons of type "normal" show the classes, everything else shows the tagged users
        if(lessonPojo?.type == "normal" && classIdList != null && classIdList.isNotEmpty()) {
            // For one class, its name becomes the title and its logo is appended. If the cache
            // lacks that class, name stays empty and avatars is left unchanged.
            if(classIdList.size == 1) {
                var classPojo = OrgCache.THIS.getClassById(classIdList[0])
                if(classPojo != null) {
                    name = classPojo.name
                    avatars.add(classPojo.logo)
                }

            } else {
                // For several classes, only logos are listed and name stays empty. Classes missing
                // from the cache are skipped, so avatars can be shorter than classIdList.
                avatars = ArrayList<String>()
                for (classId in classIdList) {
                    var classPojo = OrgCache.THIS.getClassById(classId)
                    if (classPojo != null)
                        avatars.add(classPojo.logo)
                }
            }

        } else if(userIdList != null && userIdList.isNotEmpty()) {
            // For one user, the title is childNameWithLanguage. The avatar is a 240x240 thumbnail
            // of avatar_id, or the per-user avatar URL when avatar_id is empty.
            if(userIdList.size == 1) {
                val userCache = OrgCache.THIS.getUserCacheById(userIdList[0])
                name = userCache.childNameWithLanguage
                if(StringUtils.isEmpty(userCache.avatar_id)) {
                    avatars = mutableListOf(UrlUtils.getAvatarUrlByUserId(userCache.id))

                } else {
                    avatars = mutableListOf(UrlUtils.getThumbnailUrl(userCache.avatar_id, 240, 240))
                }

            } else {
                // For several users, the same fallback rule yields one URL per id, in order, and
                // name is left empty. For example, three ids give three URLs.
                avatars = userIdList.map {
                    val userCache = OrgCache.THIS.getUserCacheById(it)
                    if(StringUtils.isEmpty(userCache.avatar_id)) {
                        UrlUtils.getAvatarUrlByUserId(OrgCache.THIS.getUserCacheById(it).id)
                    } else {
                        UrlUtils.getThumbnailUrl(userCache.avatar_id, 240, 240)
                    }
                }.toMutableList()
            }

        }
    }
}
