package com.qualavan.sleep.thread;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Runs its tasks one at a time in the order added. A task whose perform() returns false holds the
 * queue until it calls finish().
 */
public class TaskQueue {

    private LinkedList<Task> mTasks = new LinkedList<>();
    private Task mCurrent;
    private int mCount;

    public void addTask(Task task) {
        task.mQueue = new WeakReference<>(this);
        // A task without a tag of its own gets one unique in this queue.
        task.mTag = task.getTag() != null ? task.getTag() : "task_" + (mCount++);
        mTasks.add(task);
        next();
    }

    public void finish(String tag) {
        if (mCurrent != null && mCurrent.mTag.equals(tag)) {
            mCurrent = null;
            next();
        }
    }

    private void next() {
        while (mCurrent == null && !mTasks.isEmpty()) {
            Task task = mTasks.poll();
            mCurrent = task;
            if (task.perform() && mCurrent == task) {
                mCurrent = null;
            }
        }
    }
}
