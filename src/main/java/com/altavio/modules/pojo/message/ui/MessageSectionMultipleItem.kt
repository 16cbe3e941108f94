/*
 * Wraps a MessageData as a list row with a type, or as a section header. getItemType falls back to
 * TYPE_DEFAULT whenever itemType is 0.
 */
package com.altavio.modules.pojo.message.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.entity.SectionMultiEntity

class MessageSectionMultipleItem : SectionMultiEntity<MessageData>, MultiItemEntity {
    private var itemType: Int = 0
    var messageData: MessageData? = null

    constructor(itemType: Int, data: MessageData) : super(data) {
        this.itemType = itemType
        this.messageData = data
    }

    /**
     * Header items never set itemType, so they report TYPE_DEFAULT.
     */
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    override fun getItemType(): Int {
        // An explicit 0 passed to the first constructor is also mapped to TYPE_DEFAULT.
        if (itemType == 0) {
            return TYPE_DEFAULT
        }

        return itemType
    }

    companion object {
        const val TYPE_DEFAULT = 1
        const val TYPE_LETTER = 2
        const val TYPE_LETTERS_IS_EMPTY = 3
    }
}
