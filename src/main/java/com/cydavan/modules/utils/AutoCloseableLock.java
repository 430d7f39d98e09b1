/*
 * Wraps an existing Lock so that it is already held when the wrapper is built and released by
 * close. A single try-with-resources block can then hold it for exactly its own body. Every Lock
 * method is forwarded to the wrapped lock.
 */
package com.cydavan.modules.utils;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * AutoCloseable is only available on Android from API 19, KitKat.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class AutoCloseableLock implements Lock, AutoCloseable {

    private Lock mLock;

    public AutoCloseableLock(Lock lock) {
        if(lock == null) {
            throw new IllegalArgumentException("lock argument can't be null");
        }
        mLock = lock;
        // The object is created holding the lock, and close releases one hold, so each extra
        // lock() call needs its own matching unlock().
        mLock.lock();
    }

    @Override
    public void close() {
        // Each close call forwards one unlock, so closing twice unlocks twice.
        unlock();
    }

    @Override
    public void lock() {
        if(mLock != null) {
            mLock.lock();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        if(mLock != null) {
            mLock.lockInterruptibly();
        }
    }

    @Override
    public boolean tryLock() {
        if(mLock != null) {
            return mLock.tryLock();
        }

        return false;
    }

    @Override
    public boolean tryLock(long time, @NonNull TimeUnit unit) throws InterruptedException {
        if(mLock != null) {
            return mLock.tryLock(time, unit);
        }

        return false;
    }

    @Override
    public void unlock() {
        if(mLock != null) {
            mLock.unlock();
        }
    }

    @NonNull
    @Override
    public Condition newCondition() {
        if(mLock != null) {
            return mLock.newCondition();
        }

        return null;
    }
}
