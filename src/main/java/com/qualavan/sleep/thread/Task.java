/*
 * Base for queued work: subclasses implement perform, and finish reports completion to the owning
 * TaskQueue by tag.
 */
package com.qualavan.sleep.thread;

import java.lang.ref.WeakReference;

public abstract class Task {
	
	WeakReference<TaskQueue> mQueue;
	String mTag;
	
	/**
	 * 告诉上层任务已经执行完毕
	 */
	public final void finish() {
		if ( mQueue != null && mTag != null ) {
			// The queue is held weakly, so it may already be collected.
			TaskQueue queue = mQueue.get();
			if ( queue != null )
				queue.finish(mTag);
		}
	}
	
	/**
	 * 子类实现具体的任务
	 * @return
	 */
	public abstract boolean perform();
	
	/**
	 * 任务的tag，默认为空
	 * @return
	 */
	public String getTag() {
		return null;
	}
	
}
