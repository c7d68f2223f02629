/*
 * Keeps the player's push options in the Player map that CoreManager holds. getPushOptions reads
 * them back and lets the terms agreement override the two push terms. setPushOption sends new
 * options to the server and merges them into that map only when the server accepts them.
 */
package com.welrador.zinny.push;

import com.welrador.zinny.NZPush;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZTerms;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.player.Player;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's push options; "player" and "night" are the terms agreements N002 and N003.
 */
public class PushOptionManager {

    private PushOptionManager() {}

    @SuppressWarnings("unchecked")
    public static Map<String, Boolean> getPushOptions() {
        Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        Player player = CoreManager.getInstance().getPlayer();
        // With no player loaded, the result is an empty map, never null.
        if (player != null) {
            Map<String, Boolean> pushOptions = (Map<String, Boolean>) player.getObject().get("pushOptions");
            if (pushOptions != null) {
                options.putAll(pushOptions);
            }
            Map<String, String> agreement = (Map<String, String>) player.getObject().get("agreement");
            // An agreement entry wins over the stored option, and only "Y" gives true. For
            // example, with pushOptions holding PUSH_OPTION_PLAYER true and agreement holding "N"
            // for TERMS_CODE_PUSH_PLAYER, the result is false. Without the entry, the stored value
            // stays.
            if (agreement != null && agreement.containsKey(NZTerms.TERMS_CODE_PUSH_PLAYER)) {
                options.put(NZPush.PUSH_OPTION_PLAYER, "Y".equals(agreement.get(NZTerms.TERMS_CODE_PUSH_PLAYER)));
            }
            if (agreement != null && agreement.containsKey(NZTerms.TERMS_CODE_PUSH_NIGHT)) {
                options.put(NZPush.PUSH_OPTION_NIGHT, "Y".equals(agreement.get(NZTerms.TERMS_CODE_PUSH_NIGHT)));
            }
        }
        return options;
    }

    @SuppressWarnings("unchecked")
    public static NZResult<Void> setPushOption(Map<String, Boolean> options) {
        ServerRequest request = new ServerRequest("push://setOptions");
        request.putBody("options", options);
        ServerResult result = SessionService.requestSession(request);
        Player player = CoreManager.getInstance().getPlayer();
        if (result.isSuccess() && player != null) {
            // The map is created on first use and stored back into the player, so later calls and
            // getPushOptions see it. The agreement map is not changed here.
            Map<String, Object> pushOptions = (Map<String, Object>) player.getObject().get("pushOptions");
            if (pushOptions == null) {
                pushOptions = new LinkedHashMap<String, Object>();
                player.getObject().put("pushOptions", pushOptions);
            }
            pushOptions.putAll(options);
        }
        return result.withoutContent();
    }
}
