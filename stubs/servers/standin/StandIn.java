// Stand-in for the Zinny platform and the game's server, written for the tests and the start command.
// StandIn starts the three in-process servers on 127.0.0.1 and gives access to their shared state.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class StandIn {
    private static final Platform PLATFORM = new Platform();
    private static StandInHttp http;
    private static PlatformServer platformServer;
    private static GameServer gameServer;

    private StandIn() {}

    /** Starts HTTP 18480, the platform session 18481 and the game server 18482; does nothing when they run. */
    public static synchronized void start() {
        try {
            if (http == null) {
                StandInHttp server = new StandInHttp(PLATFORM);
                server.start();
                http = server;
            }
            if (platformServer == null) {
                PlatformServer server = new PlatformServer(PLATFORM);
                server.startAndWait();
                platformServer = server;
            }
            if (gameServer == null) {
                GameServer server = new GameServer(PLATFORM);
                server.startAndWait();
                gameServer = server;
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start: " + e, e);
        }
    }

    /** Clears all state and puts the default seeds back. */
    public static synchronized void reset() {
        PLATFORM.reset();
    }

    public static Platform platform() {
        return PLATFORM;
    }

    /** A request the server refuses with an errorCode. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A WebSocket server that answers each JSON frame {"txId","uri","header","body"} with {"txId", envelope...}. */
    abstract static class JsonSocketServer extends WebSocketServer {
        final Platform platform;
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception startError;

        JsonSocketServer(Platform platform, int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            this.platform = platform;
            setReuseAddr(true);
            setDaemon(true);
        }

        /** Answers the request, or null to leave it unanswered. Runs while holding the platform's lock. */
        abstract JSONObject answer(String uri, JSONObject header, JSONObject body);

        /** Called after the answer went out. */
        void afterAnswer(String uri, JSONObject answer) {}

        void startAndWait() throws Exception {
            start();
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("not listening on " + getAddress());
            }
            if (startError != null) {
                throw startError;
            }
        }

        @Override
        public void onStart() {
            Thread flusher = new Thread(this::flushQueuedFrames, "standin-flush-" + getPort());
            flusher.setDaemon(true);
            flusher.start();
            started.countDown();
        }

        /**
         * Java-WebSocket's selector can set a key back to OP_READ just after a worker's send asked for OP_WRITE,
         * leaving the answer queued until the next socket event; this asks for OP_WRITE again every 20 ms.
         */
        private void flushQueuedFrames() {
            while (true) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                for (WebSocket conn : getConnections()) {
                    SelectionKey key = ((WebSocketImpl) conn).getSelectionKey();
                    if (conn.hasBufferedData() && key != null && key.isValid()) {
                        try {
                            key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                            key.selector().wakeup();
                        } catch (CancelledKeyException e) {
                            // closed meanwhile
                        }
                    }
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {}

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {}

        @Override
        @SuppressWarnings("unchecked")
        public void onMessage(WebSocket conn, String message) {
            JSONObject frame;
            try {
                Object parsed = new JSONParser().parse(message);
                if (!(parsed instanceof JSONObject)) {
                    throw new IllegalArgumentException("frame is not a JSON object");
                }
                frame = (JSONObject) parsed;
            } catch (Exception e) {
                conn.send(Platform.answer(3001, "invalid JSON: " + e).toJSONString());
                return;
            }
            String uri = String.valueOf(frame.get("uri"));
            JSONObject answer;
            String text;
            synchronized (platform) {
                try {
                    answer = answer(uri, object(frame.get("header"), "header"), object(frame.get("body"), "body"));
                } catch (Refusal r) {
                    answer = Platform.answer(r.code, r.getMessage());
                }
                if (answer == null) {
                    return;
                }
                answer.put("txId", frame.get("txId"));
                text = answer.toJSONString();
            }
            conn.send(text);
            afterAnswer(uri, answer);
        }

        @SuppressWarnings("unchecked")
        static JSONObject object(Object value, String name) {
            if (value == null) {
                return new JSONObject();
            }
            if (!(value instanceof Map)) {
                throw new Refusal(4000, name + " is not an object");
            }
            return value instanceof JSONObject ? (JSONObject) value : new JSONObject((Map<?, ?>) value);
        }

        /** The object at key; 4000 when it is missing. */
        static JSONObject required(Map<?, ?> map, String key) {
            if (map.get(key) == null) {
                throw new Refusal(4000, key + " is missing");
            }
            return object(map.get(key), key);
        }

        static String string(Map<?, ?> map, String key) {
            Object value = map.get(key);
            if (!(value instanceof String) || ((String) value).isEmpty()) {
                throw new Refusal(4000, key + " is missing");
            }
            return (String) value;
        }
    }
}
