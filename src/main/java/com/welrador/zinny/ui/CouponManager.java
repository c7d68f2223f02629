/*
 * Runs the coupon flow without blocking the caller. A dialog with a text field is shown on the UI
 * thread, the server call runs on the thread pool, and the outcome is shown as a message back on
 * the UI thread. Two flags shared by these steps keep the callback to one call: submitted stops
 * the dismissal after OK from reporting a cancel, and called guards every path to the callback.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.coupon.CouponService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The coupon dialog: a code field, then the server's answer as a message.
 */
public class CouponManager {

    private static final String TAG = "CouponManager";

    private CouponManager() {
    }

    /**
     * Shows the coupon dialog. The callback gets the coupon result, or 1001 when cancelled; it is always called once.
     */
    public static void showCouponPopup(final Activity activity, final NZResultCallback<Void> callback) {
        NZLog.d(TAG, "showCouponPopup");
        // Set by the first callOnce that reaches a non-null callback; any later result is dropped.
        final AtomicBoolean called = new AtomicBoolean(false);
        // Set in the OK handler before the dialog dismisses itself, so that dismissal does not
        // report 1001 while the coupon is still being used.
        final AtomicBoolean submitted = new AtomicBoolean(false);

        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EditText codeView = new EditText(activity);
                    codeView.setSingleLine(true);
                    codeView.setHint("Coupon code");

                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle("Coupon")
                            .setView(codeView)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    submitted.set(true);
                                    // The code is trimmed. An empty code is still sent to the
                                    // server.
                                    useCoupon(activity, codeView.getText().toString().trim(), callback, called);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create();
                    // Cancel, back or any other dismissal without OK reports 1001.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            if (!submitted.get()) {
                                callOnce(callback, called, NZResult.<Void>getResult(1001, "cancelled"));
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    NZLog.e(TAG, e.toString(), e);
                    callOnce(callback, called, NZResult.<Void>getResult(4001, e.toString()));
                }
            }
        });
    }

    private static void useCoupon(final Activity activity, final String code,
            final NZResultCallback<Void> callback, final AtomicBoolean called) {
        // Keeps the server call off the UI thread. Any exception becomes 4001, so a result always
        // reaches the callback.
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                NZResult<Void> couponResult;
                try {
                    couponResult = CouponService.useCoupon(code);
                } catch (Exception e) {
                    NZLog.e(TAG, e.toString(), e);
                    couponResult = NZResult.getResult(4001, e.toString());
                }
                NZLog.d(TAG, "useCoupon result: " + couponResult);

                final NZResult<Void> result = couponResult;
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = result.isSuccess() ? "The coupon has been used."
                                    : "The coupon could not be used (" + result.getCode() + "): " + result.getDescription();
                            // Shows the outcome to the user. A failure to show it is logged and
                            // the callback below still runs.
                            DialogManager.showErrorDialog(activity, message, null);
                        } catch (Exception e) {
                            NZLog.e(TAG, e.toString(), e);
                        }
                        callOnce(callback, called, result);
                    }
                });
            }
        });
    }

    private static void callOnce(NZResultCallback<Void> callback, AtomicBoolean called, NZResult<Void> result) {
        // compareAndSet lets only the first result through, even if paths race. A null callback is
        // skipped and leaves the flag unset.
        if (callback != null && called.compareAndSet(false, true)) {
            callback.onResult(result);
        }
    }
}
