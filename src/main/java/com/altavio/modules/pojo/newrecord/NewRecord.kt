package com.altavio.modules.pojo.newrecord

import com.altavio.modules.pojo.Geo
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.attachment.AttachmentFile
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.School
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.timeline.TimelineComment
import com.altavio.modules.pojo.timeline.TimelineData
import com.altavio.modules.pojo.timeline.TimelineLike
import com.altavio.utils.UrlUtils
import java.io.Serializable

/**
 * Java serialization needs every stored field type to be Serializable, which is why
 * NewRecordContentField implements it too.
 */
class NewRecord : TimelineData(), Serializable{
    /** 记录 ID */
    var id = ""

    /** 记录 分享 ID */
    var share_id = ""

    /** 记录 创建者 */
    var created_user: User? = null

    /** 记录 更新者 */
    var updated_user: User? = null

    /** 记录 创建于学校 */
    var school: School? = null

    /** 记录 关联的教学任务 */
    var lesson: Lesson? = null

    /** 记录 访问权限 */
    var limit_of_access = ""

    /** 记录 发生时间 */
    var happened_at = ""

    /** 记录 原始发生时间 */
    var happened_at_origin = ""

    /** 记录 类型 */
    var category = ""

    /** 记录 创建于 */
    var created_at = ""

    /** 记录 更新于 */
    var updated_at = ""

    /** 记录 模板 */
    var template: NewRecordTemplate? = null

    /** 记录 位置 */
    var geo: Geo? = null

    /** 记录 创建者身份角色 */
    var client_role = ""

    /** 记录 读取次数 */
    var read_count = 0

    /** 记录 展示字段 */
    var content_fields: MutableList<NewRecordContentField> = mutableListOf()

    /** 记录 关联的用户 */
    var users: List<User> = mutableListOf()

    /** 记录 关联的附件 */
    var files: ArrayList<AttachmentFile> = arrayListOf()

    /** 记录 关联的标签 */
    var tags: List<Tag> = mutableListOf()

    /** 记录 关联的班级 */
    var classes: List<OrgClass> = mutableListOf()

    /** 记录 评论 */
    var comments: MutableList<TimelineComment> = mutableListOf()

    /** 记录 点赞 */
    var likes: MutableList<TimelineLike> = mutableListOf()

    /**
     * These flags stay null until assigned, so null is distinct from an explicit false.
     */
    var allow_comment: Boolean? = null

    var allow_like: Boolean? = null

    var allow_top: Boolean? = null

    var parent_visible: Boolean? = null

    var parent_comment: Boolean? = null

    var parent_like: Boolean? = null

    /** 是否有知识树 */
    var has_knowledge_tree_nodes: Boolean? = null

    var deleted_by: Int = 0

    class NewRecordContentField : Serializable {
        var content: String? = null
        var id: Int? = null
        var template_field_id: Int? = null
        var title: String? = null
    }

    /** 记录 展示图片链接 */
    fun getNewRecordDisplayMediaThumb(): String {
        // A record with no files gets an empty string instead of a thumbnail URL.
        if (files.isEmpty()) {
            return ""
        }
        // Only the first attachment is shown, as a 270 by 270 thumbnail.
        return UrlUtils.getThumbnailUrl(files[0].id, 270, 270)
    }

    /** 记录 展示文本 */
    fun getDisplayText(): String {
        // Only the first content field is displayed, and a null content gives an empty string.
        if (content_fields.isEmpty()) {
            return ""
        }
        return content_fields[0].content ?: ""
    }
}
