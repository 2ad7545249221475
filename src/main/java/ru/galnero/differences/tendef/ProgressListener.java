/*
 * Callback getting the task, total bytes, then bytes downloaded, in that order.
 */
package ru.galnero.differences.tendef;

@FunctionalInterface
public interface ProgressListener<T extends DownloadTask>
{
    void onProgress(T task, long totalBytes, long bytesDownloaded);
}
