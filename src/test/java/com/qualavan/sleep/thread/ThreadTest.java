/*
 * Checks GFuture, TaskQueue and ThreadUtil. A GFuture keeps only its first result: later results
 * and cancels are ignored, and listeners added after completion run at once. afterCompletion and
 * afterCompletionNext pass a source's value, error or cancel on to a target; the second also
 * follows the further future that its function returns. The tests log listener and task calls in
 * calls and check their order.
 */
package com.qualavan.sleep.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualavan.sleep.SleepTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The asynchronous results, the task queue and the waits that billing and the app rest on. */
public class ThreadTest extends SleepTestBase {

    /**
     * Listener and task calls, in the order they happen.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void futureCompletesOnceAndTellsLateListenersAtOnce() {
        GFuture<String> future = new GFuture<>();
        future.addCompletedListener(f -> calls.add("completed " + f.peek()));
        future.addErrorListener(f -> calls.add("error"));
        future.setResultWithSuccessful("a");
        // The error and cancel after success are ignored: no error listener runs, cancel returns
        // false and getError stays null.
        future.setResultWithError(new Exception("late"));
        assertFalse(future.cancel(true));
        // Added after completion, this listener runs at once with the stored value.
        future.addCompletedListener(f -> calls.add("late " + f.peek()));
        assertEquals(List.of("completed a", "late a"), calls);
        assertTrue(future.isSuccessful());
        assertNull(future.getError());
    }

    @Test
    public void errorAndCancelPassThroughAfterCompletion() {
        GFuture<Integer> failed = new GFuture<>();
        GFuture<String> target = new GFuture<>();
        // On error the mapping function never runs, and target gets the same error.
        failed.afterCompletion(target, value -> "never " + value);
        failed.addErrorListener(f -> calls.add("error " + f.getError().getMessage()));
        failed.setResultWithError(new IllegalStateException("boom"));
        assertEquals(List.of("error boom"), calls);
        assertTrue(target.isError());
        assertEquals("boom", target.getError().getMessage());

        GFuture<Integer> cancelled = new GFuture<>();
        GFuture<String> next = new GFuture<>();
        // Cancelling the source cancels next without calling the function.
        cancelled.afterCompletionNext(next, value -> new GFuture<>());
        cancelled.cancel(false);
        assertTrue(next.isCancelled());

        GFuture<Integer> done = new GFuture<>();
        GFuture<String> mapped = new GFuture<>();
        // On success the function maps 2 to "value 2".
        done.afterCompletion(mapped, value -> "value " + value);
        done.setResultWithSuccessful(2);
        assertEquals("value 2", mapped.peek());
    }

    @Test
    public void afterCompletionNextFollowsTheFutureTheFunctionGives() {
        GFuture<Integer> first = new GFuture<>();
        GFuture<String> second = new GFuture<>();
        GFuture<String> target = new GFuture<>();
        // followed is the future the function returns. Its error reaches target through the second
        // afterCompletion, even though first succeeded.
        GFuture<String> followed = first.afterCompletionNext(target, value -> second);
        followed.afterCompletion(target, value -> value + "!");
        first.setResultWithSuccessful(1);
        // Target stays open after first succeeds, because it waits on second.
        assertFalse(target.isSuccessful());
        second.setResultWithError(new Exception("declined"));
        assertTrue(followed.isError());
        assertEquals("declined", target.getError().getMessage());
    }

    @Test
    public void taskQueueRunsTasksInOrderOneAtATime() {
        TaskQueue queue = new TaskQueue();
        Task[] waiting = new Task[1];
        // A task whose perform returns false holds the queue until finish is called on it.
        // Returning true lets the next task start at once.
        queue.addTask(new Task() {
            @Override
            public boolean perform() {
                calls.add("first");
                waiting[0] = this;
                return false;
            }
        });
        queue.addTask(new Task() {
            @Override
            public boolean perform() {
                calls.add("second");
                return true;
            }
        });
        queue.addTask(new Task() {
            @Override
            public boolean perform() {
                calls.add("third");
                return true;
            }
        });
        // Only the first task ran while it was unfinished, and a second finish call adds no extra
        // runs.
        assertEquals(List.of("first"), calls);
        waiting[0].finish();
        waiting[0].finish();
        assertEquals(List.of("first", "second", "third"), calls);
    }

    @Test
    public void threadUtilWaitEndsOnNotifyOrTimeout() throws Exception {
        Object lock = new Object();
        long start = System.currentTimeMillis();
        // With no notify, wait returns after about the timeout; checking for 90 ms allows for
        // timer slack.
        ThreadUtil.wait(lock, 100);
        assertTrue(System.currentTimeMillis() - start >= 90);
        new Thread(() -> {
            ThreadUtil.sleep(100);
            ThreadUtil.notifyAll(lock);
        }).start();
        // A notifyAll from another thread after 100 ms ends the 10 s wait early, well under 5 s.
        ThreadUtil.wait(lock, 10000);
        assertTrue(System.currentTimeMillis() - start < 5000);
        // isMain is expected to be true on the thread the test runs on.
        assertTrue(ThreadUtil.isMain());
    }
}
