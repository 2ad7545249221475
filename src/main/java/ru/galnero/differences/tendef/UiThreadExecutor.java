/*
 * Posts a Runnable to the UI thread, and reports whether the caller is on it.
 */
package ru.galnero.differences.tendef;

public interface UiThreadExecutor
{
    void postOnUiThread(Runnable task);

    boolean isUiThread();
}
