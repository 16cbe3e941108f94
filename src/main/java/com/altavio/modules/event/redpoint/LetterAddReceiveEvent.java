/*
 * Distinct EventMessage subtype with an Integer payload, so handlers can tell it apart by class.
 */
package com.altavio.modules.event.redpoint;

import com.altavio.common.EventMessage;

public class LetterAddReceiveEvent extends EventMessage<Integer> {
}
