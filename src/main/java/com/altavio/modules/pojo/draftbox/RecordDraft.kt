/*
 * Holds a draft record's metadata and a list of typed fields, each carrying one of the nested
 * Attribute subclasses as its data. toDraftBox copies the metadata into a DraftBox and turns each
 * field's data into a JSON string with the shared Gson instance. The two updateUploadFileAttribute
 * overloads build a new UploadFileAttribute from a media list and put it on every "upload-file"
 * field. UploadFileAttribute.toMedia goes the other way, turning files back into Media and
 * removing, from files itself, any entry that is not a picture or video.
 */
package com.altavio.modules.pojo.draftbox

import com.altavio.modules.network.param.AbilitySubmit
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.ability.AbilityBindNode
import com.altavio.modules.pojo.media.Media
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils

import java.io.Serializable

class RecordDraft : Serializable {
    // 草稿箱信息
    var id = 0
    var obj_id = 0
    var school_id = 0

    // 创建草稿内容的信息
    var title: String = ""
    var name: String = ""
    var name_en: String = ""
    var type: String = ""
    var obj_label: String = ""

    var obj_updated_at: String = ""
    var created_at: String = ""
    var created_by: String = ""
    var updated_at: String = ""
    var updated_by: String = ""
    var client_role: String = ""

    /**
     * Field order is kept as-is when converting to DraftBox, one DraftBox field per entry.
     */
    var obj_fields: ArrayList<DraftField> = ArrayList()


    /**
     * Empty base type, so DraftField.data can hold any of the nested attribute classes below.
     */
    open class Attribute : Serializable

    class DraftField(var obj_field_id: Int, var obj_field_type: String) :
        Serializable {
        var data: Attribute? = null
    }

    /**
     * 转换成草稿箱
     */
    fun toDraftBox(): DraftBox {
        val draft = DraftBox()
        draft.id = this.id
        draft.school_id = school_id
        draft.title = title
        draft.name_en = name_en
        draft.name = name
        draft.type = type
        draft.obj_label = obj_label
        draft.obj_id = obj_id
        draft.obj_updated_at = obj_updated_at
        draft.client_role = client_role
        draft.created_at = created_at
        draft.created_by = created_by
        draft.updated_at = updated_at
        draft.updated_by = updated_by

        for (item in obj_fields) {
            val field = DraftBox.DraftField()
            field.obj_field_id = item.obj_field_id
            field.obj_field_type = item.obj_field_type
            // Gson's toJson(Object) serializes by the runtime class, so subclass fields such as
            // content or files are written out; a null data becomes the string "null".
            field.data = GsonHelper.THIS.gson.toJson(item.data)
            draft.obj_fields.add(field)
        }
        return draft
    }

    /**
     * Replaces rather than merges: every "upload-file" field gets its own newly built list, with
     * one File per media item in the same order, and an empty media list leaves files empty. The
     * same isOriginal flag is applied to all files, and size falls back to 0 when a media item has
     * no extra.
     */
    fun updateUploadFileAttribute(medias: List<Media>, isOriginal: Boolean) {
        for (item in obj_fields) {
            if ("upload-file" == item.obj_field_type) {
                item.data = UploadFileAttribute().apply {
                    files = medias.map {
                        UploadFileAttribute.File().apply {
                            file_id = it.media_id
                            file_type = it.media_type
                            size = it.extra?.size ?: 0
                            is_original = isOriginal
                        }
                    }.toMutableList()
                }
            }
        }
    }

    /**
     * 更新草稿箱中附件的类型和本地地址
     *
     * @param medias
     */
    fun updateUploadFileAttribute(medias: List<Media>):Unit {
        // Sets only file_type and localPath, so file_id stays "", size stays 0 and is_original
        // stays true on the files built here.
        for (item in obj_fields) {
            if ("upload-file" == item.obj_field_type) {
                item.data = UploadFileAttribute().apply {
                    files = medias.map {
                        UploadFileAttribute.File().apply {
                            file_type = it.media_type
                            localPath = it.localPath

                        }
                    }.toMutableList()
                }
            }
        }
    }

    class InputMultipleAttribute : Attribute() {
        var content: String = ""
    }

    class DateAttribute : Attribute() {
        var content: String = ""
    }

    class SelectSingleAttribute : Attribute() {
        var content: String = ""
    }

    class SelectMultipleAttribute : Attribute() {
        var multiples: ArrayList<Text> = ArrayList()

        class Text : Serializable {
            var content: String = ""
        }
    }

    class SelectLessonAttribute : Attribute() {
        var lesson_id: Int = 0
        var lesson_name: String = ""
    }

    class LocationAttribute : Attribute() {
        var title: String = ""
        var geo_id: Int = 0
    }

    class TagAttribute : Attribute() {
        var tags: ArrayList<Tag> = ArrayList()
        /**
         * 标签的草稿情况
         *
         * @return false 没有标签， true 有标签
         */
        fun hasDraft(): Boolean {
            return LetuUtils.isNotEmptyForList(tags)
        }
    }

    class UploadFileAttribute : Attribute() {
        var files: MutableList<File> = ArrayList()

        class File : Serializable {
            var file_id: String = ""
            var file_type: String = ""
            var size = 0
            var is_original = true

            /**
             * @return false 是图片或者视频， true 不是图片或者视频
             */
            fun isNotPictureOrVideo(): Boolean {
                // Exact, case-sensitive match: "picture" gives false, "Picture" or "audio" gives
                // true.
                return "picture" != file_type && "video" != file_type
            }

            // Left null unless filled by the single-argument updateUploadFileAttribute overload.
            var localPath: String? = null
        }

        /**
         * 将附件草稿转化成媒体列表，不是图片或视频的附件会从 files 中移除
         *
         * @return 媒体列表
         */
        fun toMedia(): ArrayList<Media> {
            val mediaArrayList = ArrayList<Media>()
            // An explicit iterator is used so entries can be removed while looping without a
            // ConcurrentModificationException. With files [picture, pdf, video], the result holds
            // two Media and files is left with just the picture and the video.
            val iterator = files.iterator()
            while (iterator.hasNext()) {
                val it = iterator.next()
                if (it.isNotPictureOrVideo()) {
                    iterator.remove()
                    continue
                }

                val medium = Media()
                medium.media_id = it.file_id
                // Both type and media_type take the same file_type value.
                medium.type = it.file_type
                medium.media_type = it.file_type
                medium.is_original = it.is_original

                mediaArrayList.add(medium)
            }
            return mediaArrayList
        }
    }

    class LimitOfAccessAttribute : Attribute() {
        var limit_of_access: String = ""
        var visible_class_ids: ArrayList<Int> = ArrayList()
    }


    class ParentVisibilityAttribute : Attribute() {
        var parent_visible: Boolean = true
        var parent_comment: Boolean = true
    }

    class SelectTeacherOrChildAttribute : Attribute() {
        var role: String = ""
        var user_ids: ArrayList<Int> = ArrayList()

        fun hasDraft(): Boolean {
            return LetuUtils.isNotEmptyForList(user_ids)
        }
    }

    class SelectKnowledgeAttribute : Attribute() {

        var knowledges: ArrayList<AbilityDraft> = ArrayList()

        fun hasDraft(): Boolean {
            return LetuUtils.isNotEmptyForList(knowledges)
        }

        class AbilityDraft : AbilityBindNode(), Serializable {
            var name: String = ""

            /**
             * Copies four fields from AbilityBindNode into a new AbilitySubmit. name is not
             * carried over.
             */
            fun toAbilityPostData(): AbilitySubmit {
                return this.let {
                    AbilitySubmit().apply {
                        knowledge_tree_node_id = it.knowledge_tree_node_id
                        evaluation_type = it.evaluation_type
                        score = it.score
                        proficiency_level_id = it.proficiency_level_id
                    }
                }
            }
        }
    }

    class SelectStudentAttribute : Attribute() {
        var role: String = ""
        var user_ids: ArrayList<Int> = ArrayList()
        var class_ids: ArrayList<Int> = ArrayList()

        fun hasDraft(): Boolean {
            // True when either user_ids or class_ids passes LetuUtils.isNotEmptyForList, so a
            // draft with only classes selected still counts.
            return LetuUtils.isNotEmptyForList(user_ids) || LetuUtils.isNotEmptyForList(class_ids)
        }
    }

    class HappenedTimeAttribute : Attribute() {
        /**
         * 原始时间
         */
        var happened_at_origin: String = ""
        var happened_at: String = ""
    }
}
