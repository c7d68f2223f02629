/*
 * Each NZPromotion wraps one map from the server's promotion list and reads its fields with
 * lenient getters. loadPromotions asks the session server for the promotions of a type and builds
 * one object per map in the "promotions" list. apply reports this promotion's sequence back to the
 * server. Both make a blocking session request, and apply(callback) runs that request on the SDK
 * thread pool and delivers the result on the main thread. Server failures keep the server's code
 * and description, and exceptions become 4001.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.os.AsyncTask;

import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A promotion from the server: a sequence, an apply type, a link and image URLs.
 */
public class NZPromotion extends NZObject {

    private static final String TAG = "NZPromotion";

    /**
     * Parsed from the "applyType" string without regard to case.
     */
    public enum NZPromotionApplyType {
        SHOW,
        CLICK
    }

    NZPromotion(Map<String, Object> content) {
        super(content);
    }

    static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize");
    }

    public int getSequence() {
        Object sequence = get("sequence");
        // A missing or non-numeric sequence gives 0. Other numbers are narrowed with intValue, so
        // 3.9 gives 3.
        return (sequence instanceof Number) ? ((Number) sequence).intValue() : 0;
    }

    public NZPromotionApplyType getApplyType() {
        Object applyType = get("applyType");
        try {
            // Locale.US makes "click" become CLICK even where the default locale upper-cases i
            // differently, as in Turkish.
            return (applyType != null) ? NZPromotionApplyType.valueOf(applyType.toString().toUpperCase(Locale.US)) : null;
        } catch (IllegalArgumentException e) {
            // Unknown names log a warning and give null, the same as a missing key.
            NZLog.w(TAG, "unknown applyType: " + applyType);
            return null;
        }
    }

    public String getLinkUrl() {
        // A non-String value throws ClassCastException to the caller. The same applies to the
        // other URL getters.
        return (String) get("linkUrl");
    }

    public String getLandscapeImageUrl() {
        return (String) get("landscapeImageUrl");
    }

    public String getPortraitImageUrl() {
        return (String) get("portraitImageUrl");
    }

    /**
     * Tells the server that the promotion was shown or clicked.
     */
    public NZResult<Void> apply() {
        NZLog.d(TAG, "apply: " + getSequence());
        try {
            ServerRequest request = new ServerRequest("promotion://apply");
            // Only the sequence identifies the promotion in the request body.
            request.putBody("sequence", getSequence());
            ServerResult result = SessionService.requestSession(request);
            if (!result.isSuccess()) {
                return NZResult.getResult(result.getCode(), result.getDescription());
            }
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    public void apply(final NZResultCallback<Void> callback) {
        // doInBackground calls the blocking apply on a pool thread. onPostExecute runs on the main
        // thread, so the callback sees the result there.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return apply();
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                // With a null callback the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        // AsyncTaskManager posts the start to the main thread before executing on the SDK pool, so
        // this may be called from any thread.
        AsyncTaskManager.execute(task);
    }

    /**
     * Loads the promotions of a type ("start" or "end") from the server.
     */
    @SuppressWarnings("unchecked")
    static NZResult<List<NZPromotion>> loadPromotions(String type) {
        NZLog.d(TAG, "loadPromotions: " + type);
        try {
            ServerRequest request = new ServerRequest("promotion://list");
            request.putBody("type", type);
            ServerResult result = SessionService.requestSession(request);
            if (!result.isSuccess()) {
                return NZResult.getResult(result.getCode(), result.getDescription());
            }

            List<NZPromotion> promotions = new ArrayList<NZPromotion>();
            // A null content, or a "promotions" value that is missing or not a list, gives a
            // successful empty list rather than a failure.
            Object list = (result.getContent() != null) ? result.getContent().get("promotions") : null;
            if (list instanceof List) {
                for (Object item : (List<Object>) list) {
                    // Items that are not maps are skipped. For example, [{...}, "x", {...}] yields
                    // two promotions.
                    if (item instanceof Map) {
                        promotions.add(new NZPromotion((Map<String, Object>) item));
                    }
                }
            }
            return NZResult.getSuccessResult(promotions);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
