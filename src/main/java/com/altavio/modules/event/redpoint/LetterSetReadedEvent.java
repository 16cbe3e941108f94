/*
 * EventMessage subtype with an Integer payload, kept separate so subscribers can match it by
 * class.
 */
package com.altavio.modules.event.redpoint;

import com.altavio.common.EventMessage;

public class LetterSetReadedEvent extends EventMessage<Integer> {
}
