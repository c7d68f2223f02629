package com.welrador.zinny.auth;

import java.util.Map;

/**
 * The platform's answer to a login: the Zinny access token and the player, or the punishment on 461.
 */
public class LoginData {

    private final Map<String, Object> response;

    public LoginData(Map<String, Object> response) {
        this.response = response;
    }

    /**
     * Absent keys give null, and a value of another type throws ClassCastException. A null
     * response throws on any getter.
     */
    public String getAccessToken() {
        return (String) response.get("accessToken");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getPlayer() {
        return (Map<String, Object>) response.get("player");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getPunishment() {
        return (Map<String, Object>) response.get("punishment");
    }

    @Override
    public String toString() {
        return "LoginData" + response;
    }
}
