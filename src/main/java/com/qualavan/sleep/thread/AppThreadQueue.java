package com.qualavan.sleep.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts work to the main looper or to one background worker thread.
 */
public class AppThreadQueue {

    private static AppThreadQueue sInstance = new AppThreadQueue();

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon, so pending work does not keep the process alive.
            Thread thread = new Thread(runnable, "AppThreadQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static AppThreadQueue shareInstance() {
        return sInstance;
    }

    public void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void post(Runnable runnable, long delayMs) {
        mMainHandler.postDelayed(runnable, delayMs);
    }

    public void removeFromMain(Runnable runnable) {
        mMainHandler.removeCallbacks(runnable);
    }

    public void postWork(Runnable runnable) {
        mWorker.execute(runnable);
    }

    /**
     * doInBackground runs on the worker, and its result reaches onPostExecute on the main looper.
     */
    public <P, R> void postWork(final P data, final BackgroundTask<P, R> task) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                final R result = task.doInBackground(data);
                post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
