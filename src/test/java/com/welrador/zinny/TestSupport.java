package com.welrador.zinny;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.session.SessionService;
import com.zalmenex.tennis.MainNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * Runs the SDK as the game does: the blocking APIs on a worker thread while the test thread,
 * which is the main looper's, shows and answers the dialogs.
 */
final class TestSupport {

    /**
     * A cached pool adds threads as needed, so a blocking call never waits for a free worker.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    /**
     * Identity set: dialogs are matched by instance, never by equals.
     */
    private static final Set<Dialog> answered = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

    private TestSupport() {}

    /** A fresh stand-in and an SDK that has not started, as on a new install. */
    static void reset(String androidId) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIn.start();
        StandIn.reset();
        // Each test sets its own device id, read through Settings.Secure.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Cleared so that start and login run again as on a new install.
        setField(CoreImpl.class, null, "initialized", false);
        for (String name : new String[] {"accessToken", "player", "authData", "infodesk"}) {
            setField(CoreManager.class, CoreManager.getInstance(), name, null);
        }
        SessionService.close();
        // Cleared so that awaitStart waits for this launch's result, not one left from an earlier
        // test.
        MainNativeActivity.startResult = null;
        answered.clear();
    }

    /** Launches the game's main activity, which starts the SDK. */
    static MainNativeActivity launch() {
        return Robolectric.buildActivity(MainNativeActivity.class).setup().get();
    }

    /** Launches the game, agrees to the terms and answers start's result. */
    static NZResult<Boolean> launchAndAgree() {
        launch();
        // The positive button agrees to the terms.
        click(awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        return awaitStart();
    }

    /** Starts the game as a new install and logs in with the device. */
    static MainNativeActivity startAndLogin() {
        final MainNativeActivity activity = launch();
        click(awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        awaitStart();
        NZResult<Void> login = call(() -> NZAuth.login(activity, "zd3"));
        // Fails here so a broken login is reported as such, not as a later assertion.
        if (!login.isSuccess()) {
            throw new AssertionError("device login failed: " + login);
        }
        return activity;
    }

    static NZResult<Boolean> awaitStart() {
        awaitTrue(() -> MainNativeActivity.startResult != null);
        return MainNativeActivity.startResult;
    }

    static <T> Future<T> background(Callable<T> call) {
        return worker.submit(call);
    }

    /** Runs a blocking API off the main thread and waits for it while the main looper runs. */
    static <T> T call(Callable<T> call) {
        return await(background(call));
    }

    static <T> T await(Future<T> future) {
        awaitTrue(future::isDone);
        try {
            // The future is already done, so a zero timeout returns at once; a failure inside the
            // call comes back as an AssertionError.
            return future.get(0, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void awaitTrue(BooleanSupplier condition) {
        // Waits up to 30 s, running the main looper meanwhile so that dialogs and posted callbacks
        // run on the test thread.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The short sleep lets the worker threads run between looper passes.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a dialog that the test has not answered yet. */
    static Dialog awaitDialog() {
        awaitTrue(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Looks only at the latest dialog, so an unanswered dialog beneath a newer one is not
            // found.
            return dialog != null && dialog.isShowing() && !answered.contains(dialog);
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        answered.add(dialog);
        return dialog;
    }

    static void click(Dialog dialog, int button) {
        // A missing button fails here with a clear assertion instead of a NullPointerException.
        assertNotNull(((AlertDialog) dialog).getButton(button));
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Lets private fields be set; a null target is used for static fields.
        field.setAccessible(true);
        field.set(target, value);
    }
}
