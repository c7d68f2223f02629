/*
 * Runs one task repeatedly at a fixed rate on its own single-thread scheduler, which startTimer
 * creates and stopTimer cancels and shuts down; both hold the same lock, so a start racing a stop
 * sees a consistent timer field.
 */
package com.welrador.zinny.common;

import com.welrador.zinny.NZLog;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimerManager {

    private static final String TAG = "TimerManager";

    private final Object lock = new Object();

    private final Runnable timerTask;
    private final long timerInterval;

    private ScheduledThreadPoolExecutor executor = null;
    private ScheduledFuture<?> timer = null;

    public TimerManager(Runnable timerTask, long timerInterval) {
        this.timerTask = timerTask;
        this.timerInterval = timerInterval;
    }

    public void startTimer() {
        NZLog.d(TAG, "startTimer");
        try {
            synchronized (lock) {
                // A second start while running is ignored, and a null task or a negative interval
                // leaves the timer off.
                if (timer == null && timerTask != null && timerInterval >= 0) {
                    // A new executor is made on each start, since the one shut down by stopTimer
                    // cannot take new tasks.
                    executor = new ScheduledThreadPoolExecutor(1);
                    timer = executor.scheduleAtFixedRate(timerTask, 0, timerInterval, TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    public void stopTimer() {
        NZLog.d(TAG, "stopTimer");
        try {
            synchronized (lock) {
                if (timer != null) {
                    // Passing false lets a run already in progress finish rather than interrupting
                    // it.
                    timer.cancel(false);
                    timer = null;
                    executor.shutdown();
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }
}
