package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a promotion is applied. Build and show on the main thread.
 */
class CustomProgressDialog extends Dialog {

    CustomProgressDialog(Activity activity) {
        super(activity);
        // A window feature must be requested before content is set, so this line stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back does not close the spinner; the owner has to dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}
