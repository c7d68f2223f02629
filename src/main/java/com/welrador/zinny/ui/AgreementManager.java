/*
 * Shows the terms named in the infodesk in a blocking dialog and, on agreement, keeps the answer
 * in preferences as JSON until it can be sent. showAgreement runs on a worker thread, posts the
 * dialog to the UI thread and waits on a MutexLock for the button result. saveAgreementInfo later
 * reads that JSON and sends it once the core reports an authorized player. It then clears the
 * entry and refreshes the player. Both paths reach preferences through the application context
 * held in a static field.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.profile.AgreementService;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.PreferenceUtil;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the terms, and keeps the agreement pending until it can be sent to the server.
 */
public class AgreementManager {

    private static final String TAG = "AgreementManager";

    private static final String PREFERENCE_NAME = "ZinnyAgreement";
    private static final String KEY_PENDING = "pendingAgreement";

    /**
     * Set by initialize or by the first showAgreement. saveAgreementInfo and clearPreference read
     * preferences through it, so they rely on one of those having run first.
     */
    private static Context context;

    public AgreementManager() {
    }

    public static void initialize(Activity activity, NZConfiguration configuration) {
        NZLog.d(TAG, "initialize");
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    /**
     * Shows the terms and waits for the answer. Must run off the main thread.
     */
    public NZResult<Void> showAgreement(final Activity activity) {
        NZLog.d(TAG, "showAgreement");
        try {
            if (activity == null) {
                return NZResult.getResult(4000, "activity is null");
            }
            if (context == null) {
                context = activity.getApplicationContext();
            }

            // Version and codes are read once on the calling thread, so the dialog text and the
            // stored agreement describe the same terms.
            final String version = getTermsVersion();
            final List<String> codes = getTermsCodes();
            // The worker waits on this lock until a button, or a failure while building the
            // dialog, sets the result on the UI thread and releases it.
            final MutexLock<NZResult<Void>> lock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Not cancellable, so only Agree, Decline or an exception while building
                        // can release the waiting worker.
                        new AlertDialog.Builder(activity)
                                .setTitle("Terms")
                                .setMessage("Terms version " + version + "\n" + TextUtils.join(", ", codes)
                                        + "\n\nDo you agree to the terms?")
                                .setCancelable(false)
                                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        lock.setContent(NZResult.<Void>getSuccessResult());
                                        lock.unlock();
                                    }
                                })
                                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        lock.setContent(NZResult.<Void>getResult(9001, "terms are not agreed"));
                                        lock.unlock();
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                        lock.setContent(NZResult.<Void>getResult(4001, e.toString()));
                        lock.unlock();
                    }
                }
            });
            // Blocks the worker until one of the UI-thread paths calls unlock.
            lock.lock();

            NZResult<Void> result = lock.getContent();
            NZLog.d(TAG, "showAgreement result: " + result);
            // Every UI path sets content before unlocking, so null only follows an interrupted
            // wait, and that counts as declining.
            if (result == null) {
                return NZResult.getResult(9001, "terms are not agreed");
            }
            if (result.isSuccess()) {
                // Example: version "2" with codes [a, b] stores {"version":"2","a":…,"b":…} in
                // insertion order. A repeated code collapses to one key, and a code named version
                // would overwrite the version.
                Map<String, String> agreement = new LinkedHashMap<String, String>();
                agreement.put("version", version);
                for (String code : codes) {
                    agreement.put(code, AgreementService.getValueString(Boolean.TRUE));
                }
                PreferenceUtil.setString(context, PREFERENCE_NAME, KEY_PENDING, JSONValue.toJSONString(agreement));
            }
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Sends the pending agreement when authorized, then refreshes the player.
     */
    @SuppressWarnings("unchecked")
    public static NZResult<Void> saveAgreementInfo() {
        NZLog.d(TAG, "saveAgreementInfo");
        try {
            String pending = PreferenceUtil.getString(context, PREFERENCE_NAME, KEY_PENDING, null);
            // With nothing stored or no authorized player yet, the call reports success and leaves
            // the pending entry in place for a later call.
            if (TextUtils.isEmpty(pending) || !CoreManager.getInstance().isAuthorized()) {
                NZLog.d(TAG, "saveAgreementInfo: nothing to send: " + pending);
                return NZResult.getSuccessResult();
            }

            Map<String, String> agreement = new LinkedHashMap<String, String>();
            // json-simple returns null for unreadable text, which leaves the map empty. Stored
            // JSON that is not an object fails the cast and ends in 4001.
            JSONObject stored = (JSONObject) JSONValue.parse(pending);
            if (stored != null) {
                for (Object entry : stored.entrySet()) {
                    Map.Entry<Object, Object> e = (Map.Entry<Object, Object>) entry;
                    agreement.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }

            NZResult<Void> setResult = AgreementService.setAgreement(agreement);
            NZLog.d(TAG, "setAgreement result: " + setResult);
            // On failure the pending entry is kept, so a later call can send it again.
            if (!setResult.isSuccess()) {
                return NZResult.getResult(setResult);
            }
            // Cleared only after the server accepted the agreement. The refresh result below is
            // only logged and does not change the success returned.
            clearPreference();

            NZResult<Void> refreshResult = CoreManager.getInstance().refreshPlayer();
            NZLog.d(TAG, "refreshResult: " + refreshResult);
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    public static String getTermsVersion() {
        // Missing terms or a missing version give an empty string.
        Object version = getTerms().get("version");
        return (version != null) ? String.valueOf(version) : "";
    }

    public static void clearPreference() {
        NZLog.d(TAG, "clearPreference");
        PreferenceUtil.removeKey(context, PREFERENCE_NAME, KEY_PENDING);
    }

    private static List<String> getTermsCodes() {
        List<String> codes = new ArrayList<String>();
        // Each entry becomes its string form. A missing or non-list value gives an empty list.
        Object list = getTerms().get("codes");
        if (list instanceof List) {
            for (Object code : (List<?>) list) {
                codes.add(String.valueOf(code));
            }
        }
        return codes;
    }

    /**
     * Falls back to a new empty map when the infodesk is missing, holds no map under terms, or
     * throws, so callers never get null.
     */
    private static Map<?, ?> getTerms() {
        try {
            Map<String, Object> infodesk = CoreManager.getInstance().getInfodesk();
            if (infodesk != null && infodesk.get("terms") instanceof Map) {
                return (Map<?, ?>) infodesk.get("terms");
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return new LinkedHashMap<String, Object>();
    }
}
