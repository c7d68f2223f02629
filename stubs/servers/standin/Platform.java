// Stand-in for the Zinny platform and the game's server, written for the tests and the start command.
// Platform is their in-memory state: seeds a test can change, and what the servers recorded.
package standin;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Platform {
    public static final String BASE_URL = "http://127.0.0.1:18480";

    // Seeds
    public volatile String appId;
    public volatile String appSecret;
    public volatile String termsVersion;
    public volatile String latestVersion;
    public volatile boolean forceUpdate;
    public volatile String gcmProjectId;
    public final List<Map<String, Object>> notices = new CopyOnWriteArrayList<>();
    /** idpCode + ":" + idpId */
    public final Set<String> punished = ConcurrentHashMap.newKeySet();
    /** couponCode -> "VALID" | "USED" | "EXPIRED" */
    public final Map<String, String> coupons = new ConcurrentHashMap<>();
    /** each {"type":"start"|"end","sequence","applyType","linkUrl","landscapeImageUrl","portraitImageUrl"} */
    public final List<JSONObject> promotions = new CopyOnWriteArrayList<>();

    // State and records
    /** playerId -> player object */
    public final Map<String, JSONObject> players = new ConcurrentHashMap<>();
    /** idpCode + ":" + idpId -> playerId */
    public final Map<String, String> idpKeys = new ConcurrentHashMap<>();
    /** device token issued by the OpenAPI -> idpCode + ":" + deviceId */
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    /** Zinny access token -> playerId */
    public final Map<String, String> zinnyTokens = new ConcurrentHashMap<>();
    public final List<JSONObject> basicLogs = new CopyOnWriteArrayList<>();
    /** each {"uri","body"} */
    public final List<JSONObject> logBucket = new CopyOnWriteArrayList<>();
    /** playerId -> push token */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final List<Long> appliedPromotions = new CopyOnWriteArrayList<>();
    public volatile Object gameScore;

    private final AtomicLong playerSeq = new AtomicLong();

    Platform() {
        reset();
    }

    /** Clears every record and puts the default seeds back. */
    public synchronized void reset() {
        appId = "tennis";
        appSecret = "tennis-secret";
        termsVersion = "1";
        latestVersion = "1.0.0";
        forceUpdate = false;
        gcmProjectId = "123456789012";
        notices.clear();
        punished.clear();
        coupons.clear();
        coupons.put("VALID-001", "VALID");
        coupons.put("VALID-002", "VALID");
        coupons.put("EXPIRED-001", "EXPIRED");
        promotions.clear();
        addPromotion("start", 1, "SHOW", "");
        addPromotion("start", 2, "CLICK", BASE_URL + "/support/promo2");
        addPromotion("end", 3, "CLICK", "");
        players.clear();
        idpKeys.clear();
        deviceTokens.clear();
        zinnyTokens.clear();
        basicLogs.clear();
        logBucket.clear();
        pushTokens.clear();
        appliedPromotions.clear();
        gameScore = null;
        playerSeq.set(0);
    }

    public void punish(String idpCode, String idpId) {
        punished.add(idpCode + ":" + idpId);
    }

    @SuppressWarnings("unchecked")
    public void addNotice(String title, String message) {
        notices.add(obj("title", title, "message", message));
    }

    public void addPromotion(String type, long sequence, String applyType, String linkUrl) {
        String image = BASE_URL + "/promotion/promotion.png";
        promotions.add(obj("type", type, "sequence", sequence, "applyType", applyType, "linkUrl", linkUrl,
                "landscapeImageUrl", image, "portraitImageUrl", image));
    }

    /** The player an idp account logs in as, or null. */
    public JSONObject playerByIdp(String idpCode, String idpId) {
        String playerId = idpKeys.get(idpCode + ":" + idpId);
        return playerId == null ? null : players.get(playerId);
    }

    /** The player a Zinny access token belongs to, or null. */
    public JSONObject playerByToken(String zinnyToken) {
        String playerId = zinnyToken == null ? null : zinnyTokens.get(zinnyToken);
        return playerId == null ? null : players.get(playerId);
    }

    synchronized JSONObject createPlayer(String idpCode, String idpId) {
        String playerId = "P" + (1000 + playerSeq.incrementAndGet());
        JSONObject player = obj("playerId", playerId, "idpCode", idpCode, "idpId", idpId,
                "customProperty", obj("nickname", idpCode + "-" + idpId), "agreement", obj(), "pushOptions", obj());
        players.put(playerId, player);
        idpKeys.put(idpCode + ":" + idpId, playerId);
        return player;
    }

    synchronized void deletePlayer(String playerId) {
        players.remove(playerId);
        idpKeys.values().removeIf(playerId::equals);
        zinnyTokens.values().removeIf(playerId::equals);
        pushTokens.remove(playerId);
    }

    static String newToken(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    /** The infodesk payload, computed from the seeds. */
    @SuppressWarnings("unchecked")
    synchronized JSONObject infodesk() {
        JSONArray codes = new JSONArray();
        codes.addAll(List.of("E001", "E002", "N002", "N003"));
        JSONArray noticeArray = new JSONArray();
        for (Map<String, Object> notice : notices) {
            noticeArray.add(new JSONObject(notice));
        }
        JSONObject answer = answer(0, "");
        answer.putAll(obj("timestamp", System.currentTimeMillis(),
                "sdk", obj("session", "ws://127.0.0.1:18481", "sessionTimeout", 10000L, "heartbeatInterval", 60000L),
                "appOption", obj(),
                "terms", obj("version", termsVersion, "codes", codes),
                "appVersion", obj("latest", latestVersion, "force", forceUpdate,
                        "url", "market://details?id=com.zalmenex.tennis"),
                "notices", noticeArray,
                "supportUrl", BASE_URL + "/support/"));
        return answer;
    }

    /** The answer envelope {"errorCode","errorMessage"}. */
    static JSONObject answer(int errorCode, String errorMessage) {
        return obj("errorCode", errorCode, "errorMessage", errorMessage);
    }

    /** A JSONObject of the given keys and values. */
    @SuppressWarnings("unchecked")
    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }
}
