/*
 * Checks WebSocketBinder from a service started by Robolectric: after signIn, connect must open
 * the socket, and it must still be open a second later. Once the stored token is replaced with one
 * the backend does not know and the connection is closed, the client must drop to null and stay
 * null after a new connect.
 */
package com.altavio.service.websocket;

import com.altavio.AppTestBase;
import com.altavio.modules.cache.UserCache;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class WebSocketBinderTest extends AppTestBase {

    @Test
    public void theSocketStaysOpenOnlyWithTheCurrentToken() throws Exception {
        JPushMessageReceiverTest.signIn("13800000001", "PARENT");
        WebSocketBinder binder = Robolectric.setupService(WebSocketService.class).onBind(null);
        binder.connect();
        assertTrue(until(() -> binder.getWebSocketClient() != null && binder.getWebSocketClient().getConnection().isOpen(), 8000));
        // A socket that was open but then got closed by the server would fail the check after this
        // second.
        idle(1000);
        assertTrue(binder.getWebSocketClient() != null && binder.getWebSocketClient().getConnection().isOpen());

        // The token is changed before the close, so any reconnect is made with the stale token.
        UserCache.THIS.updateToken("stale");
        binder.getWebSocketClient().getConnection().close();
        assertTrue(until(() -> binder.getWebSocketClient() == null, 8000));
        binder.connect();
        assertTrue(until(() -> binder.getWebSocketClient() == null, 8000));
    }
}
