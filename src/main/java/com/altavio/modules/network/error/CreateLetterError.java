/*
 * Error holder with a code and a reason, plus the conversation id that the failure concerns.
 */
package com.altavio.modules.network.error;

public class CreateLetterError {
    public int code;
    public String reason;
    public int conversation_id;//对话id
}
