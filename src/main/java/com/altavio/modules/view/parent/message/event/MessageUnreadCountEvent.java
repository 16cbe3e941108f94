package com.altavio.modules.view.parent.message.event;

/**
 * Payload of "clear_message_unread_count" and "clear_message_report_unread": the list row whose
 * unread mark was cleared (-1 for none) and the message type.
 */
public class MessageUnreadCountEvent {
    private int itemPosition = -1;
    private String messageType;

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
