package com.welrador.zinny.common;

import android.os.AsyncTask;

/**
 * Runs the SDK's AsyncTasks on the SDK thread pool, started from the main thread.
 */
public class AsyncTaskManager {

    private AsyncTaskManager() {}

    public static void execute(final AsyncTask<Object, Integer, ?> task) {
        // AsyncTask must be started on the main thread, so the start is posted, and execute
        // returns before the task runs.
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.executeOnExecutor(ThreadPoolManager.getThreadPoolExecutor());
            }
        });
    }
}
