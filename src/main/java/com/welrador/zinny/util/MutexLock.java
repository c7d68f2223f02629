/*
 * Pairs a one-count latch with a volatile value, so one thread can hand a result to a thread
 * waiting in lock.
 */
package com.welrador.zinny.util;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot lock carrying a value: lock() blocks the calling worker thread until unlock().
 */
public class MutexLock<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T content;

    private MutexLock() {}

    public static <T> MutexLock<T> createLock() {
        return new MutexLock<T>();
    }

    public void lock() {
        try {
            // Returns once unlock has been called, even if unlock came first. After that, later
            // calls return at once.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early with the interrupt flag restored, so getContent may
            // still be null.
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        latch.countDown();
    }

    public boolean isLock() {
        return latch.getCount() > 0;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }
}
