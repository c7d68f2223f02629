package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.gameserver.GameSessionService;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * NZGameServer 사용자 정의 게임서버와 통신하기 위한 클래스이다.
 * <p>
 * 게임 서버와 세션이 생성되면 온라인 메시지를 수신할 수 있다.
 * {@link #registerGameServerMessageListener(NZGameServerMessageListener)}로 리스너를 등록하면 수신할 수 있다.
 * </p>
 */
public class NZGameServer {
    /** TAG */
    private static final String TAG = "NZGameServer";

    /** 온라인 메시지 수신 매니저 */
    private static final GameServerMessageManager onlinePushManager;

    static {
        onlinePushManager = new GameServerMessageManager();
    }

    /**
     * NZGameServer 초기화
     *
     * @param context 컨텍스트
     */
    static void initialize(Context context) {
        // The broker route calls the blocking request synchronously, on the thread that invokes
        // the broker.
        initInterfaceBroker();

        // 게임 서버 Websocket 메시지 수신 리스너 설정
        GameSessionService.setGameServerMessageListener(onlinePushManager);
    }

    /**
     * 현재 네트웍 세션을 통해 지정된 Uri로 데이터를 전송하고 응답을 받는다.
     *
     * @param uri 요청 URI
     * @param header 요청 헤더
     * @param body 요청 바디
     * @param timeout 요청 응답 타임 아웃
     * @return NZResult
     */
    public static NZResult<Map<String, Object>> request(String uri, Map<String, Object> header, Map<String, Object> body, long timeout) {

        NZLog.d(TAG, "request: " + uri + " : " + header + " : " + body + " : " + timeout);
        NZResult<Map<String, Object>> result;
        try {
            // Checks run in this order, so a missing configuration reports 3001 even when not
            // authorized, and an unauthorized call reports 3002 before the uri is checked.
            if (!GameSessionService.useGameServer()) {
                result = NZResult.getResult(3001,
                        "configuration is not defined");
            } else if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZGameServer.request");
                result = NZResult.getResult(3002);
            } else if (TextUtils.isEmpty(uri)) {
                result = NZResult.getResult(4000, "uri is null");
            } else {

                ServerRequest request = new ServerRequest(uri);
                if (header != null) {
                    request.putAllHeader(header);
                }
                if (body != null) {
                    request.putAllBody(body);
                }
                // A zero or negative timeout keeps the default of ServerRequest.
                if (timeout > 0) {
                    request.setTimeout(timeout);
                }
                ServerResult serverResult = GameSessionService.requestSession(request);
                NZLog.d(TAG, "serverResult: " + serverResult);
                result = NZResult.getResult(serverResult);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 현재 네트웍 세션을 통해 지정된 Uri로 데이터를 전송하고 응답을 받는다.
     *
     * @param uri 요청 URI
     * @param header 요청 헤더
     * @param body 요청 바디
     * @param timeout 요청 응답 타임 아웃
     * @param callback 네트웍 요청 후 콜백
     */
    public static void request(final String uri, final Map<String, Object> header, final Map<String, Object> body,
                               final long timeout, final NZResultCallback<Map<String, Object>> callback) {

        // The blocking request runs in doInBackground, and onPostExecute delivers the result on
        // the main thread. With a null callback the result is dropped.
        AsyncTask<Object, Integer, NZResult<Map<String, Object>>> task = new AsyncTask<Object, Integer, NZResult<Map<String, Object>>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Map<String, Object>> doInBackground(Object... params) {
                return request(uri, header, body, timeout);
            }

            @Override
            protected void onPostExecute(NZResult<Map<String, Object>> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        AsyncTaskManager.execute(task);
    }

    /**
     * NZGameServer 의 인터페이스 브로커를 초기화 한다.
     */
    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GameServer.request", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {

                String uri = (String) request.getParameter("uri");
                @SuppressWarnings("unchecked")
                Map<String, Object> header = (Map<String, Object>) request.getParameter("header");
                @SuppressWarnings("unchecked")
                Map<String, Object> body = (Map<String, Object>) request.getParameter("body");
                // The timeout must be present as a Long. A missing value fails on unboxing and an
                // Integer fails the cast, and both throw here, outside the catch in request.
                long timeout = (Long) request.getParameter("timeout");
                NZResult<Map<String, Object>> result = NZGameServer.request(uri, header, body, timeout);
                // Only a success is wrapped, with the server content under the key "response". A
                // failure result goes back unchanged.
                if (result.isSuccess()) {
                    Map<String, Object> content = new LinkedHashMap<String, Object>();
                    content.put("response", result.getContent());
                    result = NZResult.getSuccessResult(content);
                }

                return result;
            }

        });
    }

    /**
     * NZGameServerMessageListener 등록
     *
     * @param listener NZGameServerMessageListener
     */
    public static void registerGameServerMessageListener(NZGameServerMessageListener listener) {
        NZLog.d(TAG, "registerGameServerMessageListener: " + listener);
        if (listener != null) {
            try {
                // This locks the same set that notifyMessage locks, so it waits until a running
                // dispatch ends. Adding a listener that is already present changes nothing.
                synchronized (GameServerMessageManager.gameServerMessageListeners) {
                    GameServerMessageManager.gameServerMessageListeners.add(listener);
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * NZGameServerMessageListener 해제
     *
     * @param listener NZGameServerMessageListener
     */
    public static void unregisterGameServerMessageListener(NZGameServerMessageListener listener) {
        NZLog.d(TAG, "unregisterGameServerMessageListener: " + listener);
        if (listener != null) {
            try {
                synchronized (GameServerMessageManager.gameServerMessageListeners) {
                    // Removal also waits for a running dispatch to finish.
                    GameServerMessageManager.gameServerMessageListeners.remove(listener);
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }
    }


    /**
     * GameServerMessage 처리를 위한 리스너 객체를 정의한다.
     */
    public interface NZGameServerMessageListener {

        /**
         * 온라인 푸시 수신 처리
         *
         * @param uri 메시지 URI
         * @param message GameServerMessage
         */
        void onMessage(String uri, Map<String, Object> message);

    }

    /**
     * GameServerMessage 핸들링를 담당하는 클래스
     */
    private static class GameServerMessageManager implements GameSessionService.GameServerMessageListener {

        /** {@link #registerGameServerMessageListener(NZGameServerMessageListener)} 통해 등록된 GameServerMessage 리스너 등록 Set */
        private static final Set<NZGameServerMessageListener> gameServerMessageListeners = new LinkedHashSet<NZGameServerMessageListener>();

        /**
         * @see  GameSessionService.GameServerMessageListener#onMessage
         */
        @Override
        public void onMessage(String uri, Map<String, Object> message) {
            // Exceptions stop here so none propagates back to the caller of onMessage.
            try {
                notifyMessage(uri, message);
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }

        /**
         * {@link #registerGameServerMessageListener(NZGameServerMessageListener)}
         * 으로 등록된 리스너들에게 전파.
         *
         * @param uri 메시지 URI
         * @param message GameServerMessage
         */
        private void notifyMessage(String uri, Map<String, Object> message) {
            NZLog.d(TAG, "notifyMessage: " + message);

            synchronized (gameServerMessageListeners) {
                // Iterating over a copy lets a listener register or unregister inside onMessage
                // without a ConcurrentModificationException, since the lock is reentrant on the
                // same thread. Listeners run in registration order, and the lock is held for the
                // whole dispatch.
                for (NZGameServerMessageListener listener : new LinkedHashSet<NZGameServerMessageListener>(gameServerMessageListeners)) {
                    try {
                        // 다른 리스너의 처리를 방해하지 않도록 반드시 예외 처리 필요
                        listener.onMessage(uri, message);
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                    }
                }
            }
        }
    }

}
