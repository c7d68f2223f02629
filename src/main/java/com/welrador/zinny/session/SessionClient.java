/*
 * Runs one WebSocket connection and makes it act synchronous. request gives each frame a new txId,
 * parks a future for it in pending and blocks until handleFrame, called from onMessage, completes
 * that future with the matching answer, or until a timeout or close ends the wait. Frames with no
 * numeric txId are server-pushed and go to the listener. connect, close and startHeartbeat are
 * synchronized with each other, while request and isOpen read the current client without the lock.
 */
package com.welrador.zinny.session;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.TimerManager;
import com.welrador.zinny.gameserver.GameSessionService.GameServerMessageListener;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResponse;
import com.welrador.zinny.server.ServerResult;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One WebSocket session: JSON request frames matched to their answers by txId,
 * server messages (frames without txId) handed to the listener, and a heartbeat.
 */
public class SessionClient {

    private final String TAG;
    private final AtomicLong txIds = new AtomicLong();
    /**
     * An entry lives only while its request waits. request's finally removes it, so an answer
     * arriving after the timeout finds nothing and is dropped.
     */
    private final Map<Long, CompletableFuture<JSONObject>> pending = new ConcurrentHashMap<Long, CompletableFuture<JSONObject>>();
    private final Map<String, Object> header = new ConcurrentHashMap<String, Object>();

    private WebSocketClient client;
    private TimerManager heartbeat;
    private volatile GameServerMessageListener listener;

    public SessionClient(String tag) {
        TAG = tag;
    }

    public synchronized NZResult<Void> connect(String url, long timeoutMillis) {
        // An open session is reused as it is and the url argument is then not used, so reaching
        // another URL takes a close first.
        if (isOpen()) {
            return NZResult.getSuccessResult();
        }
        NZLog.d(TAG, "connect: " + url);
        try {
            client = new WebSocketClient(new URI(url)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    NZLog.d(TAG, "onOpen");
                }

                @Override
                public void onMessage(String message) {
                    handleFrame(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    NZLog.d(TAG, "onClose: " + code + " " + reason);
                    // Completing every waiting future with null wakes each blocked request. Each
                    // one then returns code 2001 "session closed" instead of waiting out its
                    // timeout.
                    for (CompletableFuture<JSONObject> answer : pending.values()) {
                        answer.complete(null);
                    }
                }

                @Override
                public void onError(Exception e) {
                    NZLog.w(TAG, "onError: " + e);
                }
            };
            // connectBlocking returns false when the handshake fails or doesn't finish within
            // timeoutMillis. The client is closed but stays in the field, and isOpen reports false
            // for it.
            if (!client.connectBlocking(timeoutMillis, TimeUnit.MILLISECONDS)) {
                client.close();
                return NZResult.getResult(2001, "session connect failed: " + url);
            }
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.w(TAG, "connect failed: " + e);
            return NZResult.getResult(2001, e.toString());
        }
    }

    public synchronized void close() {
        stopHeartbeat();
        if (client != null) {
            client.close();
            client = null;
        }
    }

    public boolean isOpen() {
        WebSocketClient current = client;
        return current != null && current.isOpen();
    }

    /** A header value sent with every request, such as the access token; null removes it. */
    public void setHeader(String key, Object value) {
        // ConcurrentHashMap refuses null values, so a null value removes the key instead of being
        // stored.
        if (value == null) {
            header.remove(key);
        } else {
            header.put(key, value);
        }
    }

    public void setMessageListener(GameServerMessageListener listener) {
        this.listener = listener;
    }

    public synchronized void startHeartbeat(long interval, final long timeout) {
        stopHeartbeat();
        heartbeat = new TimerManager(new Runnable() {
            @Override
            public void run() {
                request(new ServerRequest("session://heartbeat"), timeout);
            }
        }, interval);
        heartbeat.startTimer();
    }

    private void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.stopTimer();
            heartbeat = null;
        }
    }

    /** Sends the request and waits for its answer, for the request's own timeout or else defaultTimeout. */
    public ServerResult request(ServerRequest request, long defaultTimeout) {
        WebSocketClient current = client;
        if (current == null || !current.isOpen()) {
            return new ServerResult(2001, "session is not open", null);
        }
        long txId = txIds.incrementAndGet();
        CompletableFuture<JSONObject> answer = new CompletableFuture<JSONObject>();
        // The future is registered before sending, so an answer that arrives before get is called
        // still completes it and isn't lost.
        pending.put(txId, answer);
        try {
            // Session headers are copied in at send time and replace request headers with the same
            // key. For example, a request carrying accessToken A goes out with the session's token
            // B.
            request.putAllHeader(header);
            current.send(request.toFrame(txId).toJSONString());
            // For example, a request timeout of 0 with defaultTimeout 10000 waits 10 seconds. An
            // expired wait returns code 2002; a failed send or another exception returns 2001.
            long timeout = (request.getTimeout() > 0) ? request.getTimeout() : defaultTimeout;
            JSONObject response = answer.get(timeout, TimeUnit.MILLISECONDS);
            if (response == null) {
                return new ServerResult(2001, "session closed", null);
            }
            return ServerResponse.getResult(response);
        } catch (TimeoutException e) {
            NZLog.w(TAG, "timeout: " + request);
            return new ServerResult(2002, "request timed out: " + request.getUri(), null);
        } catch (Exception e) {
            NZLog.w(TAG, "request failed: " + e);
            return new ServerResult(2001, e.toString(), null);
        } finally {
            pending.remove(txId);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleFrame(String message) {
        Object frame = JSONValue.parse(message);
        if (!(frame instanceof JSONObject)) {
            NZLog.w(TAG, "invalid frame: " + message);
            return;
        }
        JSONObject json = (JSONObject) frame;
        Object txId = json.get("txId");
        // A numeric txId of any Number type is matched as a long. An id with no waiting request is
        // ignored rather than passed to the listener.
        if (txId instanceof Number) {
            CompletableFuture<JSONObject> answer = pending.get(((Number) txId).longValue());
            if (answer != null) {
                answer.complete(json);
            }
        } else if (listener != null) {
            // The listener gets the frame's uri and body. A frame without a numeric txId is
            // dropped when no listener is set.
            listener.onMessage((String) json.get("uri"), (Map<String, Object>) json.get("body"));
        }
    }
}
