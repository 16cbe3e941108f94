// Stand-in for the backend's public port and its websocket: HTTP connections are passed on to the HttpServer, websocket
// upgrades (/client/{user_id}/{role}/) to a Java-WebSocket server that signs the client in by token and pushes frames.
package stub.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocketFront {
    private static final Pattern CLIENT = Pattern.compile("/client/(\\d+)/(\\w+)/?");

    private final ServerSocket front;
    private final int httpPort;
    private final WebSocketServer sockets;
    /** Signed-in sockets and their users. */
    private final Map<WebSocket, Integer> users = new ConcurrentHashMap<>();

    SocketFront(int port, int httpPort, Map<String, Integer> sessions) throws IOException {
        this.httpPort = httpPort;
        CountDownLatch started = new CountDownLatch(1);
        sockets = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (!CLIENT.matcher(handshake.getResourceDescriptor()).matches()) conn.close(1008, "Unknown path");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                Matcher path = CLIENT.matcher(conn.getResourceDescriptor());
                Integer user = null;
                try {
                    JsonObject hello = BackendServer.GSON.fromJson(message, JsonObject.class);
                    user = hello.has("token") && !hello.get("token").isJsonNull() ? sessions.get(hello.get("token").getAsString()) : null;
                } catch (RuntimeException ignored) {
                    // not a sign-in frame
                }
                if (user != null && path.matches() && user == Integer.parseInt(path.group(1))) {
                    users.put(conn, user);
                    conn.send(frame("login-success", ""));
                } else if (!users.containsKey(conn)) {
                    conn.send(frame("login-failed", ""));
                    conn.close();
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                users.remove(conn);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn != null) users.remove(conn);
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        sockets.setReuseAddr(true);
        sockets.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    void start() {
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    daemon(() -> pass(client));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "backend-front");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return front.getLocalPort();
    }

    void stop() {
        try {
            front.close();
            sockets.stop(100);
        } catch (IOException | InterruptedException | java.nio.channels.ClosedSelectorException ignored) {
            // stopping anyway
        }
    }

    /** Sends a frame {type, content} to every socket the user signed in on. */
    void send(int user, String type, String content) {
        for (Map.Entry<WebSocket, Integer> e : users.entrySet()) {
            if (e.getValue() == user && e.getKey().isOpen()) e.getKey().send(frame(type, content));
        }
    }

    /** Whether a socket of the user is signed in. */
    boolean signedIn(int user) {
        return users.containsValue(user);
    }

    private static String frame(String type, String content) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("content", content);
        return frame.toString();
    }

    /** Reads the request head, then joins the client to the HttpServer, or to the socket server for an upgrade. */
    private void pass(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                head.write(buffer, 0, n);
                if (new String(head.toByteArray(), StandardCharsets.ISO_8859_1).contains("\r\n\r\n") || head.size() > 65536) break;
            }
            if (head.size() == 0) {
                client.close();
                return;
            }
            boolean upgrade = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT).contains("\nupgrade: websocket");
            Socket target = new Socket("127.0.0.1", upgrade ? sockets.getPort() : httpPort);
            target.getOutputStream().write(head.toByteArray());
            target.getOutputStream().flush();
            Thread back = daemon(() -> copy(target, client));
            copy(client, target);
            back.join();
            target.close();
            client.close();
        } catch (IOException | InterruptedException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // gone
            }
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            try {
                to.shutdownOutput();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
