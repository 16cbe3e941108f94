/*
 * EventMessage subtype whose payload is a single ConversationDetail.
 */
package com.altavio.modules.event.redpoint;

import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.letter.ConversationDetail;

public class LetterUnReadCountEvent extends EventMessage<ConversationDetail> {
}
