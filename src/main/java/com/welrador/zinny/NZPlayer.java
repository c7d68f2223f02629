/*
 * Wraps one player record, held as a map with "playerId" and "customProperty", and loads such
 * records for the logged-in user by player ids or by ids from the logged-in IdP. Each blocking
 * loader checks login and input, asks PlayerService for just the fields from getFields, wraps each
 * returned Player's object map in an NZPlayer, and turns any thrown exception into code 4001. The
 * callback overloads run the same loader in an AsyncTask and pass its result on. initialize
 * registers two broker routes that call the blocking loaders and nest their content under
 * "players".
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.player.Player;
import com.welrador.zinny.player.PlayerService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 유저의 정보를 가져오기 위해 사용한다.
 * 
 * 유저의 플레이어 아이디, CustomProperty 를 포함한다.
 * 
 * <pre>
 * <b>결과코드</b>
 * 4000   파라미터 오류.
 * 461    회원 제재 상태입니다.
 * 3002   NZinc 로그인 안됨.
 * 4001   처리 중 예외 발생.
 * </pre>
 */
public class NZPlayer extends NZObject {

    private static final String TAG = "NZPlayer";
    private static final long serialVersionUID = 6094436585478755491L;

    /**
     * The context is not used; the broker routes below exist only once this has been called.
     */
    static void initialize(Context context) {
        initInterfaceBroker();
    }

    /**
     * The map is handed to NZObject, and the getters below read its "playerId" and
     * "customProperty" keys.
     */
    NZPlayer(Map<String, Object> content) {
        super(content);
    }

    /**
     * 플레이어의 아이디를 반환한다.
     * 
     * @return String id  값이 없거나 읽기에 실패하면 null
     */
    public String getPlayerId() {
        String id = null;
        // If "playerId" holds a non-String value, the cast throws, the exception is logged, and
        // null is returned.
        try {
            id = (String) get("playerId");
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return id;
    }

    /**
     * 특정 CustomProperty 값 읽기
     * 
     * @param key
     *            키
     * @return String Value  값이 없거나 읽기에 실패하면 null
     */
    public String getCustomProperty(String key) {
        String value = null;
        try {
            // The unchecked cast is not checked when it runs; a non-map "customProperty" fails at
            // the cast, and a non-String value fails when it is assigned to value, and both are
            // logged with null returned.
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) content.get("customProperty");
            if (map != null) {
                value = map.get(key);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return value;
    }

    /**
     * 플레이어 아이디 목록으로 플레이어 정보를 읽어온다.
     * 
     * <b>사용조건:</b>
     * <ul>
     * <li>NZinc 로그인
     * </ul>
     * 
     * @param playerIds
     *            플레이어아이디 리스트
     * @return NZPlayer 의 List
     */
    public static NZResult<List<NZPlayer>> loadPlayers(List<String> playerIds) {
        NZLog.d(TAG, "loadPlayers: " + playerIds);
        NZResult<List<NZPlayer>> returnResult = null;
        try {
            // Login is checked first, so a caller who is not logged in gets 3002 even when the
            // list is null; null and empty lists both give 4000 and differ only in the message.
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002, "Not Authorized");
            } else if (playerIds == null) {
                return NZResult.getResult(4000, "playerIds is null");
            } else if (playerIds.size() == 0) {
                return NZResult.getResult(4000, "playerIds is empty");
            }

            // Only the two fields that the getters read are requested, so each returned record
            // carries just those keys.
            List<String> targetFields = getFields();
            NZResult<List<Player>> result = PlayerService.getPlayers(playerIds, targetFields);
            // A failed service result is wrapped again by NZResult.getResult instead of being
            // replaced with a code from this class.
            if (result.isSuccess()) {
                List<Player> playerList = result.getContent();
                List<NZPlayer> nzPlayerList = new ArrayList<NZPlayer>();
                // Players keep the order of the service list, so two records returned as [a, b]
                // become two NZPlayers in that same order.
                for (Player element : playerList) {
                    NZPlayer nzPlayer = new NZPlayer(element.getObject());
                    nzPlayerList.add(nzPlayer);
                }
                returnResult = NZResult.getSuccessResult(nzPlayerList);

            } else {
                returnResult = NZResult.getResult(result);
            }
        } catch (Exception e) {
            // Any exception, such as a null content list on success, is logged and reported as
            // 4001 with the exception text as its message.
            NZLog.e(TAG, e.toString(), e);
            returnResult = NZResult.getResult(4001, e.toString());
        }
        return returnResult;
    }

    /**
     * 플레이어 아이디 목록으로 플레이어 정보를 비동기로 읽어온다.
     * 
     * <b>사용조건:</b>
     * <ul>
     * <li>NZinc 로그인
     * </ul>
     * 
     * @param playerIds
     *            플레이어아이디 리스트
     * @param callback
     *            콜백
     */
    public static void loadPlayers(final List<String> playerIds, final NZResultCallback<List<NZPlayer>> callback) {
        AsyncTask<Object, Integer, NZResult<List<NZPlayer>>> task = new AsyncTask<Object, Integer, NZResult<List<NZPlayer>>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<List<NZPlayer>> doInBackground(Object... params) {
                // Runs on a background thread, so the service call stays off the UI thread; early
                // 3002 and 4000 results also reach the callback this way.
                return loadPlayers(playerIds);
            }

            @Override
            protected void onPostExecute(NZResult<List<NZPlayer>> result) {
                // A null callback is allowed, and then the result is dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        AsyncTaskManager.execute(task);
    }

    /**
     * 로그인한 IdP 의 아이디 목록으로 플레이어 정보를 읽어온다.
     * 
     * @param idpIds
     *            id 리스트
     * @return IdP 아이디로 key 값을 가진 NZPlayer 의 Map
     */
    public static NZResult<Map<String, NZPlayer>> loadPlayersWithIdpIds(List<String> idpIds) {
        NZLog.d(TAG, "loadPlayersWithIdpIds: " + idpIds);
        NZResult<Map<String, NZPlayer>> returnResult = null;
        try {
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002, "Not Authorized");
            } else if (idpIds == null) {
                return NZResult.getResult(4000, "idpIds is null");
            } else if (idpIds.size() == 0) {
                return NZResult.getResult(4000, "idpIds is empty");
            }

            // This is safe to reach only after the login check above, because it reads the account
            // of the IdP the user is logged in with.
            String idpCode = NZAuth.getIdpAccount().getIdpCode();
            List<String> targetFields = getFields();
            NZResult<Map<String, Player>> result = PlayerService.getListWithIdpId(idpCode, idpIds, targetFields);
            if (result.isSuccess()) {
                Map<String, Player> playerMap = result.getContent();
                // LinkedHashMap keeps the service map's iteration order, and the keys stay the IdP
                // ids given by the service, not player ids.
                Map<String, NZPlayer> nzPlayerMap = new LinkedHashMap<String, NZPlayer>();
                for (Map.Entry<String, Player> entry : playerMap.entrySet()) {
                    String idpId = entry.getKey();
                    Player player = entry.getValue();
                    NZPlayer nzPlayer = new NZPlayer(player.getObject());
                    nzPlayerMap.put(idpId, nzPlayer);
                }
                returnResult = NZResult.getSuccessResult(nzPlayerMap);

            } else {
                returnResult = NZResult.getResult(result);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            returnResult = NZResult.getResult(4001, e.toString());
        }
        return returnResult;
    }

    /**
     * 로그인한 IdP 의 아이디 목록으로 플레이어 정보를 비동기로 읽어온다.
     * 
     * @param idpIds
     *            id 리스트
     * @param callback
     *            콜백
     */
    public static void loadPlayersWithIdpIds(final List<String> idpIds, final NZResultCallback<Map<String, NZPlayer>> callback) {
        AsyncTask<Object, Integer, NZResult<Map<String, NZPlayer>>> task = new AsyncTask<Object, Integer, NZResult<Map<String, NZPlayer>>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Map<String, NZPlayer>> doInBackground(Object... params) {
                // As with loadPlayers, the blocking call runs here in the background, and all of
                // its result codes come back through onPostExecute.
                return loadPlayersWithIdpIds(idpIds);
            }

            @Override
            protected void onPostExecute(NZResult<Map<String, NZPlayer>> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        AsyncTaskManager.execute(task);
    }

    /**
     * A new list is built on each call, so callers cannot change the fields used by other
     * requests.
     */
    private static List<String> getFields() {
        List<String> targetFields = new ArrayList<String>();
        targetFields.add("playerId");
        targetFields.add("customProperty");
        return targetFields;
    }

    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Player.loadPlayers", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                @SuppressWarnings("unchecked")
                List<String> playerIds = (List<String>) request.getParameter("playerIds");
                NZResult<List<NZPlayer>> loadPlayerResult = loadPlayers(playerIds);
                if (loadPlayerResult.isSuccess()) {
                    List<NZPlayer> players = loadPlayerResult.getContent();
                    Map<String, Object> content = new LinkedHashMap<String, Object>();
                    // On success the list is nested under "players", so the broker's content is
                    // always a map; on failure the loader's result is passed through as it is.
                    content.put("players", players);
                    return NZResult.getSuccessResult(content);
                }
                return loadPlayerResult;
            }
        });
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Player.loadPlayersWithIdpIds", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                @SuppressWarnings("unchecked")
                List<String> idpIds = (List<String>) request.getParameter("idpIds");
                NZResult<Map<String, NZPlayer>> loadPlayerResult = loadPlayersWithIdpIds(idpIds);
                if (loadPlayerResult.isSuccess()) {
                    Map<String, NZPlayer> playerMap = loadPlayerResult.getContent();
                    Map<String, Object> content = new LinkedHashMap<String, Object>();
                    // Here "players" holds the map keyed by IdP id instead of a list.
                    content.put("players", playerMap);
                    return NZResult.getSuccessResult(content);
                }
                return loadPlayerResult;
            }
        });
    }

    public static class NZPlayerResultCode {
        /**
         * Matches code 461 in the class comment, the member sanction state.
         */
        public static final int PLAYER_PUNISHMENT = 461;
    }
}
