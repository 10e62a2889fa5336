/*
 * Static wrappers around Object wait/notify and Thread.sleep that take the lock's monitor
 * themselves and swallow exceptions, plus a main-thread check.
 */
package com.qualavan.sleep.thread;

import android.os.Looper;

public class ThreadUtil {

	public static void wait(Object lock) {
		synchronized ( lock ) {
			try {
				// An interrupt ends the wait silently, and the caller cannot tell it from a
				// notify.
				lock.wait();
			} catch (Exception e) {
			}
		}
	}
	
	public static void notify(Object lock) {
		synchronized ( lock ) {
			lock.notify();
		}
	}
	
	public static void notifyAll(Object lock) {
		synchronized ( lock ) {
			lock.notifyAll();
		}
	}
	
	public static void wait(Object lock, long timeout) {
		synchronized ( lock ) {
			try {
				lock.wait(timeout);
			} catch (Exception e) {
			}
		}
	}
	
	public static void wait(Object lock, long timeout, int nanos) {
		synchronized ( lock ) {
			try {
				lock.wait(timeout, nanos);
			} catch (Exception e) {
			}
		}
	}
	
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}
	
	public static void sleep(long millis, int nanos) {
		try {
			Thread.sleep(millis, nanos);
		} catch (Exception e) {
		}
	}
	
	public static boolean isMain() {
		// A thread without a Looper gets null here, so it returns false.
		return Looper.getMainLooper() == Looper.myLooper();
	}
	
}
