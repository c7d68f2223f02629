/*
 * Contract an identity provider implements. Every operation returns an NZResult, and the login,
 * auth-check and combined activity-result calls carry an NZIdpAccount. Two entry points pass on an
 * Activity result as requestCode, resultCode and Intent.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZResult;

/**
 * An identity provider, registered by idp code in IdpAuthManager.
 */
public interface IdpAuthHandler {
    NZResult<Void> initialize(Activity activity);

    NZResult<NZIdpAccount> idpLogin(Activity activity);

    NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount account);

    NZResult<Void> logout();

    NZResult<Void> unregister();

    NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data);

    NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data);
}
