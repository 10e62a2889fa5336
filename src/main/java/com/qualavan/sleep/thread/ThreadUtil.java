package com.qualavan.sleep.thread;

import android.os.Looper;

public class ThreadUtil {

	/**
	 * Waits under the object's own lock; an interruption or any other exception just ends the wait
	 * silently.
	 */
	public static void wait(Object oo) {
		synchronized ( oo ) {
			try {
				oo.wait();
			} catch (Exception e) {
			}
		}
	}
	
	public static void notify(Object oo) {
		synchronized ( oo ) {
			oo.notify();
		}
	}
	
	public static void notifyAll(Object oo) {
		synchronized ( oo ) {
			oo.notifyAll();
		}
	}
	
	public static void wait(Object oo, long timeout) {
		synchronized ( oo ) {
			try {
				oo.wait(timeout);
			} catch (Exception e) {
			}
		}
	}
	
	public static void wait(Object oo, long timeout, int nanos) {
		synchronized ( oo ) {
			try {
				oo.wait(timeout, nanos);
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
	
	/**
	 * False on any thread without a looper, since myLooper() then returns null.
	 */
	public static boolean isMain() {
		return Looper.getMainLooper() == Looper.myLooper();
	}
	
}
