/*
 * Static logger used across the SDK. Each message goes to android.util.Log under a "Zinny-" tag
 * prefix when its priority reaches the current level. Every ERROR message, whatever the level, is
 * also handed to the registered listeners with priority Log.ASSERT. A thread-local flag keeps an
 * error logged from inside a listener from reaching the listeners again on that thread.
 */
package com.welrador.zinny;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Zinny SDK log: android.util.Log output filtered by the debug level, and listeners.
 * Errors reach the listeners with level 7 (Log.ASSERT), which ErrorLogManager turns into error logs.
 */
public class NZLog {

    public interface NZLoggingEventListener {
        void onLog(int level, String tag, String msg, Throwable error);
    }

    /**
     * Copy-on-write lets listeners be added while another thread is iterating in log. Duplicates
     * are kept, so a listener added twice hears each error twice.
     */
    private static final List<NZLoggingEventListener> listeners = new CopyOnWriteArrayList<NZLoggingEventListener>();
    /**
     * Non-null only while the current thread is inside the listener loop below.
     */
    private static final ThreadLocal<Boolean> notifying = new ThreadLocal<Boolean>();

    // Log.VERBOSE(2) .. Log.ERROR(6); above ERROR logs nothing
    private static int level = Log.DEBUG;

    private NZLog() {}

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void addLoggingEventListener(NZLoggingEventListener listener) {
        listeners.add(listener);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        // Example: with level WARN (5), w and e print but d (3) does not. With level 8 from
        // DebugLevel.NONE, nothing prints.
        if (priority >= level) {
            Log.println(priority, "Zinny-" + tag, (t == null) ? msg : msg + "\n" + Log.getStackTraceString(t));
        }
        // a listener's own error must not be heard again
        if (priority == Log.ERROR && notifying.get() == null) {
            notifying.set(Boolean.TRUE);
            try {
                for (NZLoggingEventListener listener : listeners) {
                    listener.onLog(Log.ASSERT, tag, msg, t);
                }
            } finally {
                // The flag is removed in finally so that a listener that throws does not leave it
                // set and mute later errors on this thread.
                notifying.remove();
            }
        }
    }
}
