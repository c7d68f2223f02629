package com.welrador.zinny;

/**
 * Callback of the asynchronous Zinny APIs.
 */
public interface NZResultCallback<T> {
    /**
     * NZPromotion.apply delivers this on the main thread, failures included.
     */
    void onResult(NZResult<T> result);
}
