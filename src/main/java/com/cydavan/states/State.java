/*
 * Base for one-shot steps. run() does the work, possibly on another thread, and finished() marks
 * the step done and wakes a thread blocked in whenDone().
 */
package com.cydavan.states;

import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class State {
	protected boolean isDone = false;
	protected Lock lock = new ReentrantLock();
	protected Condition isFinallyDone = lock.newCondition();
	 
	public void run() { }
	public void finished() {
		lock.lock();
		try {
			isDone = true;
			// signal() wakes one waiter. isDone is never reset, so later whenDone() calls return
			// at once.
			isFinallyDone.signal();
		} finally {
			lock.unlock();
		}
	
	}
	 
	public boolean whenDone() {
	
		lock.lock();
		try {
			// An interrupt ends the wait through the catch, and whenDone() then returns the
			// still-false isDone.
			while (!isDone) {
				isFinallyDone.await();
			}
		} catch (Exception e) {
			Log.d("DDI", "Lock exception" + e.getMessage());
		}
		finally {
			lock.unlock();
		}
		return isDone;
	}
	
}
