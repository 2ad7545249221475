/*
 * Turns a download's byte counts into a percent and posts it through a ProgressUpdater to the UI
 * thread, the only thread where Android views may be changed.
 */
package ru.galnero.differences.tendef;

import android.widget.TextView;

import ru.galnero.differences.MainApplication;

/**
 * Shows a level download's progress in percent on the fragment's screen.
 */
public class ProgressViewHolder implements ProgressListener<DownloadTask> {
    public final GameFragment fragment;
    public final TextView percentView;
    public final TextView messageView;

    public ProgressViewHolder(GameFragment fragment, TextView percentView, TextView messageView) {
        this.fragment = fragment;
        this.percentView = percentView;
        this.messageView = messageView;
    }

    @Override
    public void onProgress(DownloadTask task, long totalBytes, long bytesDownloaded) {
        // An unknown or zero total shows 0, and an overshoot is capped at 100; 1536 of 2048 bytes
        // gives 75.
        int percent = totalBytes > 0 ? (int) Math.min(100, bytesDownloaded * 100 / totalBytes) : 0;
        MainApplication.getInstance().postOnUiThread(new ProgressUpdater(this, percent));
    }
}
