package com.qualavan.sleep.thread;

/**
 * Work for AppThreadQueue.postWork: doInBackground on the worker, onPostExecute on the main looper.
 */
public abstract class BackgroundTask<P, R> {

    protected abstract R doInBackground(P data);

    protected void onPostExecute(R result) {
    }
}
