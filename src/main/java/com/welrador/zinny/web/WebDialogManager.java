/*
 * Opens a URL in a full-screen dialog on the UI thread and reports back through an optional
 * callback. The work is posted through UiThreadManager, so callers on any thread get the same
 * path. It builds the dialog, puts a WebView with JavaScript enabled inside it, loads the URL and
 * shows the dialog. A dismissal of any kind answers success. If building or showing throws, the
 * error is logged and the callback gets 4001 with the exception text.
 */
package com.welrador.zinny.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.common.UiThreadManager;

/**
 * A full-screen dialog holding a WebView.
 */
public class WebDialogManager {

    private static final String TAG = "WebDialogManager";

    private WebDialogManager() {
    }

    /**
     * Shows the url in a web dialog; the callback, if any, gets success when the dialog is closed.
     */
    public static void show(final Activity activity, final String url, final NZResultCallback<Void> callback) {
        NZLog.d(TAG, "show: " + url);
        // Dialog and WebView creation must run on the UI thread, so the whole construction is
        // posted there.
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    WebView webView = new WebView(activity);
                    webView.getSettings().setJavaScriptEnabled(true);
                    // A plain WebViewClient keeps followed links inside this WebView instead of
                    // handing them to another app.
                    webView.setWebViewClient(new WebViewClient());
                    dialog.setContentView(webView);
                    // The listener is set before show, so back presses and programmatic dismissals
                    // also report success.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            if (callback != null) {
                                callback.onResult(NZResult.<Void>getSuccessResult());
                            }
                        }
                    });
                    webView.loadUrl(url);
                    dialog.show();
                } catch (Exception e) {
                    // No callback has fired by the time this catch runs if dismissal never
                    // happened, so the caller gets exactly one answer here.
                    NZLog.e(TAG, e.toString(), e);
                    if (callback != null) {
                        callback.onResult(NZResult.<Void>getResult(4001, e.toString()));
                    }
                }
            }
        });
    }
}
