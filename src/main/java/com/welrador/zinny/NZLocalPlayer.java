package com.welrador.zinny;

import android.app.Activity;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.player.Player;

import java.util.Map;

/**
 * The logged-in player.
 */
public class NZLocalPlayer extends NZObject {

    private NZLocalPlayer(Map<String, Object> content) {
        super(content);
    }

    static void initialize(Activity activity) {
    }

    /** The current player, or null when not logged in. */
    static NZLocalPlayer getCurrentPlayer() {
        Player player = CoreManager.getInstance().getPlayer();
        // Each call wraps the Player's map in a new object without copying it; only this method
        // creates one.
        return (player == null) ? null : new NZLocalPlayer(player.getObject());
    }
}
