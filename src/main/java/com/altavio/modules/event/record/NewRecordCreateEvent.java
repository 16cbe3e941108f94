/*
 * Marker event type that carries a JpushExtra payload through the shared EventMessage base class.
 */
package com.altavio.modules.event.record;

import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.notification.JpushExtra;

public class NewRecordCreateEvent extends EventMessage<JpushExtra> {
}
