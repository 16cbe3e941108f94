/*
 * Bulletin template row stored by ActiveAndroid in t_bulletin_template, with Chinese and English
 * copies of its name, title and content. As a MultiItemEntity it gives list adapters a fixed item
 * type. The *WithLanguage getters choose the field to show from the current language.
 */
package com.altavio.modules.pojo.notification

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.utils.LetuUtils
import java.io.Serializable

/**
 * Model keeps its own key in the "_id" column, leaving "id" free for the template id. Saving a row
 * whose id already exists replaces the old row.
 */
@Table(name = "t_bulletin_template", id = "_id")  //数据库表名
class BulletinTemplate: Model(), Serializable, MultiItemEntity{

    // Getter renamed so it does not clash with Model.getId()
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE) //id
    @get:JvmName("getTemplateId")
    var id: Int = 0

    @Column
    var type: Int = 0

    @Column
    var name: String = ""

    @Column
    var title: String = ""

    @Column
    var content: String = ""

    @Column
    var icon_id: String = ""

    /**
     * en
     */
    @Column
    var title_en: String = ""

    @Column
    var content_en: String = ""

    @Column
    var name_en: String = ""

    companion object {
        val TYPE_BULLETIN_TEMPLATE = 1
    }

    /**
     * Every instance returns 1, so adapters give all bulletin templates the same view type.
     */
    override fun getItemType(): Int {
        return TYPE_BULLETIN_TEMPLATE
    }

    /**
     * Returns the English value whenever the language is not Chinese, even if that value is empty.
     */
    val titleWithLanguage: String get() {
        return if (LetuUtils.isCurrentLanguageChina()) title else title_en
    }

    val contentWithLanguage: String get() {
        return if (LetuUtils.isCurrentLanguageChina()) content else content_en
    }

    val nameWithLanguage: String get() {
        return if (LetuUtils.isCurrentLanguageChina()) name else name_en
    }
}
