/*
 * Holds only an empty initialize hook, and the private constructor prevents instances.
 */
package com.welrador.zinny;

import android.app.Activity;

class NZMessage {

    private NZMessage() {}

    static void initialize(Activity activity) {
    }
}
