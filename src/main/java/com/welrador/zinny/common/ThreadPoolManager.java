/*
 * Runs background work on one shared, process-wide pool, wrapping each task so that anything it
 * throws is logged instead of escaping, except an AssertionFailedError, which is rethrown.
 */
package com.welrador.zinny.common;

import com.welrador.zinny.NZLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;

/**
 *
 * @hide
 */
public final class ThreadPoolManager {

	private static final String TAG = "ThreadPoolManager";
	
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = 10;
	
	/**
	 * Five core threads; once all are busy, further tasks wait in the unbounded queue in arrival
	 * order.
	 */
	private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	
	
	private ThreadPoolManager() {

	}
	
	static ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPool;
	}
	
	/**
	 *
	 * @param runnable 실행할 기능 구현체
	 */
	public static void run(final Runnable runnable) {
		NZLog.v(TAG, "run: " + runnable);
		threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
					runnable.run();
				} catch (AssertionFailedError afe) {
					// Rethrown so a failed assertion still reaches the thread's uncaught-exception
					// path.
					throw afe;
				} catch (OutOfMemoryError oome) {
					NZLog.e(TAG, "OutOfMemoryError", oome);
				} catch (Throwable t) {
					NZLog.e(TAG, t.toString(), t);
				}
            }
		});
	}
	
}
