/*
 * A future that moves, under its own lock, from pending to exactly one of successful, error or
 * cancelled. complete takes the listener lists out while holding the lock and runs them after
 * releasing it, so a listener can call back into the future without deadlock. A listener added
 * after completion runs at once on the adding thread. afterCompletion maps a value into another
 * future. afterCompletionNext follows a future that a function returns. Both pass errors and
 * cancels on through passFailureTo.
 */
package com.qualavan.sleep.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * An asynchronous result that completes once: with a value, with an error or cancelled. Listeners
 * run on the thread that completes it, or at once when it is already complete.
 */
public class GFuture<T> {

    public interface GFutureListener<T> {
        void apply(GFuture<T> future);
    }

    public interface GFutureFunction<R, P> {
        R apply(P previousTaskResult);
    }

    private static final int PENDING = 0;
    private static final int SUCCESSFUL = 1;
    private static final int ERROR = 2;
    private static final int CANCELLED = 3;

    private int mState = PENDING;
    private T mResult;
    private Exception mError;
    private List<GFutureListener<T>> mCompletedListeners = new ArrayList<>();
    private List<GFutureListener<T>> mErrorListeners = new ArrayList<>();

    public void setResultWithSuccessful(T result) {
        complete(SUCCESSFUL, result, null);
    }

    public void setResultWithError(Exception error) {
        complete(ERROR, null, error);
    }

    public void setResultWithCanceled() {
        complete(CANCELLED, null, null);
    }

    /**
     * mayInterruptIfRunning is ignored; this only marks a pending future cancelled, runs its
     * completed listeners and returns whether it did so.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(CANCELLED, null, null);
    }

    private boolean complete(int state, T result, Exception error) {
        List<GFutureListener<T>> completed;
        List<GFutureListener<T>> errors;
        synchronized (this) {
            // Only the first completion counts.
            if (mState != PENDING) {
                return false;
            }
            mState = state;
            mResult = result;
            mError = error;
            // Nulling the lists after taking them means any later add sees a non-pending state and
            // calls the listener directly, never adding to a list that will not be read again.
            completed = mCompletedListeners;
            errors = mErrorListeners;
            mCompletedListeners = null;
            mErrorListeners = null;
        }
        // On error the error listeners run first and then the completed listeners. Completed
        // listeners run for every outcome, including cancel, so a listener added through both
        // methods is called twice on an error.
        if (state == ERROR) {
            for (GFutureListener<T> listener : errors) {
                listener.apply(this);
            }
        }
        for (GFutureListener<T> listener : completed) {
            listener.apply(this);
        }
        return true;
    }

    public synchronized boolean isSuccessful() {
        return mState == SUCCESSFUL;
    }

    public synchronized boolean isError() {
        return mState == ERROR;
    }

    public synchronized boolean isCancelled() {
        return mState == CANCELLED;
    }

    public synchronized Exception getError() {
        return mError;
    }

    /**
     * The value, or null while pending or when not successful.
     */
    public synchronized T peek() {
        return mResult;
    }

    public void addCompletedListener(GFutureListener<T> listener) {
        synchronized (this) {
            if (mState == PENDING) {
                mCompletedListeners.add(listener);
                return;
            }
        }
        listener.apply(this);
    }

    public void addErrorListener(GFutureListener<T> listener) {
        synchronized (this) {
            if (mState == PENDING) {
                mErrorListeners.add(listener);
                return;
            }
        }
        // After completion an error listener runs only when the final state is error; on success
        // or cancel it is dropped without a call.
        if (isError()) {
            listener.apply(this);
        }
    }

    /**
     * Completes target with the function of this value, or passes this error or cancel on.
     */
    public <R> void afterCompletion(final GFuture<R> target, final GFutureFunction<R, T> function) {
        addCompletedListener(new GFutureListener<T>() {
            @Override
            public void apply(GFuture<T> future) {
                if (future.isSuccessful()) {
                    // Runs on the thread that completed this future. If function throws, the
                    // exception propagates to that completer and target is left pending.
                    target.setResultWithSuccessful(function.apply(future.peek()));
                } else {
                    future.passFailureTo(target);
                }
            }
        });
    }

    /**
     * Returns a future that follows the one the function gives for this value. An error or cancel
     * of this future goes to target.
     */
    public <R> GFuture<R> afterCompletionNext(final GFuture<R> target, final GFutureFunction<GFuture<R>, T> function) {
        // next receives only the inner future's outcome. An error or cancel of this future goes to
        // target and leaves next pending, while an error or cancel of the inner future reaches
        // next through afterCompletion.
        final GFuture<R> next = new GFuture<>();
        addCompletedListener(new GFutureListener<T>() {
            @Override
            public void apply(GFuture<T> future) {
                if (!future.isSuccessful()) {
                    future.passFailureTo(target);
                    return;
                }
                // The identity function copies the inner future's value into next unchanged.
                function.apply(future.peek()).afterCompletion(next, new GFutureFunction<R, R>() {
                    @Override
                    public R apply(R previousTaskResult) {
                        return previousTaskResult;
                    }
                });
            }
        });
        return next;
    }

    /**
     * Any state other than error is treated as cancel; both callers reach this only when the
     * future is not successful.
     */
    private void passFailureTo(GFuture<?> target) {
        if (isError()) {
            target.setResultWithError(getError());
        } else {
            target.setResultWithCanceled();
        }
    }
}
