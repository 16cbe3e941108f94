/*
 * Same shape as the letter error: a code, a reason text and a conversation id.
 */
package com.altavio.modules.network.error;

public class CreateReadRecordError {
    public int code;
    public String reason;
    public int conversation_id;//对话id
}
