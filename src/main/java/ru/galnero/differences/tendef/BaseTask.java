package ru.galnero.differences.tendef;

import android.os.AsyncTask;

/**
 * Runs a {@link TaskSource} on the thread pool and hands its result to the callback, if any, on
 * the UI thread.
 */
public abstract class BaseTask<P, Q, R> extends AsyncTask<P, Q, R> {
    public final TaskSource<R> source;
    public final ResultCallback<R> callback;

    public BaseTask(TaskSource<R> source, ResultCallback<R> callback) {
        this.source = source;
        this.callback = callback;
    }

    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public R doInBackground(P... params) {
        return source.call();
    }

    @Override
    public void onPostExecute(R result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
