/*
 * An IdP account is a plain insertion-ordered map, so it can be put into a request body or stored
 * as JSON as it is. The factories fill the common keys idpCode, id and accessToken, and the kakao1
 * variant adds its own extra keys. The getters cast stored values back to String.
 */
package com.welrador.zinny;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An IdP account: idp code, idp id and the IdP access token, with the IdP's extra values.
 */
public class NZIdpAccount extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Copies the entries of the given map, for example one parsed from saved JSON. A null map
     * throws.
     */
    public NZIdpAccount(Map<String, ?> map) {
        super(map);
    }

    public static NZIdpAccount createIdpAccount(String idpCode, String id, String accessToken) {
        NZIdpAccount account = new NZIdpAccount(new LinkedHashMap<String, Object>());
        account.put("idpCode", idpCode);
        account.put("id", id);
        account.put("accessToken", accessToken);
        return account;
    }

    public static NZIdpAccount createKakao1Account(String kakaoUserId, String accessToken, String clientId, String sdkVer) {
        NZIdpAccount account = createIdpAccount("kakao1", kakaoUserId, accessToken);
        // The Kakao user id is stored twice, under "id" and under "userId".
        account.put("userId", kakaoUserId);
        account.put("clientId", clientId);
        account.put("sdkVer", sdkVer);
        return account;
    }

    public String getIdpCode() {
        return (String) get("idpCode");
    }

    public String getIdpAccessToken() {
        return (String) get("accessToken");
    }
}
