/*
 * Public entry points that load the start or end promotions and hand them to PromotionManager
 * popups. Each call first requires an authorized core. The loading blocks on the calling thread,
 * and only the display step is posted to the main thread. The method therefore returns success
 * once the popup is scheduled, not when it is shown or closed. Failures are 3002 when not
 * authorized, the loader's code when loading fails, and 4001 on an exception.
 */
package com.welrador.zinny;

import android.app.Activity;

import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.ui.PromotionManager;

import java.util.List;

/**
 * The public entry to the starting and ending promotion popups.
 */
public class NZPromotionUI {

    private static final String TAG = "NZPromotionUI";

    /**
     * Only static methods, so no instances.
     */
    private NZPromotionUI() {
    }

    static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize");
    }

    /**
     * Loads the starting promotions and shows their popups. Must run off the main thread.
     */
    public static NZResult<Void> showStartingPromotionPopups(final Activity activity) {
        NZLog.d(TAG, "showStartingPromotionPopups");
        try {
            if (!CoreManager.getInstance().isAuthorized()) {
                // The refused call is recorded as a "NotAuth" error log. The returned 3002 takes
                // its description from NZResult's default, "not authorized".
                CoreManager.getInstance().sendNotAuthLog("NZPromotionUI.showStartingPromotionPopups");
                return NZResult.getResult(3002);
            }

            NZResult<List<NZPromotion>> loadResult = NZPromotion.loadPromotions("start");
            if (!loadResult.isSuccess()) {
                // Rewrapped as a Void result that keeps the code and description and drops the
                // list content.
                return NZResult.getResult(loadResult.getCode(), loadResult.getDescription());
            }

            // An empty list is still handed to PromotionManager, and the method returns success
            // either way.
            final List<NZPromotion> promotions = loadResult.getContent();
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PromotionManager.showStartingPromotionPopups(activity, promotions);
                }
            });
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Loads the ending promotion and shows the ending popup; the callback gets success when it is closed.
     * Must run off the main thread.
     */
    public static NZResult<Void> showEndingPromotionPopup(final Activity activity, final NZResultCallback<Void> callback) {
        NZLog.d(TAG, "showEndingPromotionPopup");
        try {
            if (!CoreManager.getInstance().isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZPromotionUI.showEndingPromotionPopup");
                return NZResult.getResult(3002);
            }

            NZResult<List<NZPromotion>> loadResult = NZPromotion.loadPromotions("end");
            if (!loadResult.isSuccess()) {
                return NZResult.getResult(loadResult.getCode(), loadResult.getDescription());
            }

            List<NZPromotion> promotions = loadResult.getContent();
            // Only the first promotion is used. When there is none, null goes to the popup manager
            // together with the callback, which is not called from here.
            final NZPromotion promotion = (promotions != null && !promotions.isEmpty()) ? promotions.get(0) : null;
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PromotionManager.showEndingPromotionPopup(activity, promotion, callback);
                }
            });
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
