/*
 * Writes downloaded bytes to the task's file on a background thread and, when a temp file is set,
 * extracts them. It then passes a DownloadResult to the callback on the main thread. Write
 * failures become CANNOT_WRITE_TO_DISK and extraction failures CANNOT_UNZIP. Success returns a
 * result built from the task alone.
 */
package ru.galnero.differences.tendef;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import ru.galnero.differences.Apps;

public class SaveAndUnzipTask extends AsyncTask<DownloadTask, Void, DownloadResult> {

    public byte[] data;
    public ResultPredicate callback;

    public SaveAndUnzipTask(byte[] data, ResultPredicate callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public DownloadResult doInBackground(DownloadTask... downloadTasks) {

        // Only the first task is used. Execution must get at least one task or index 0 throws;
        // Downloader passes exactly one.
        DownloadTask task = downloadTasks[0];
        File file = task.file;
        File zipFile = task.tempFile;

        try {
            Apps.writeBytesToFile(file, data);

            // A null tempFile keeps the bytes as written. Otherwise the written file and tempFile
            // are passed to Apps.unzipTo.
            if (zipFile != null) {
                try {
                    Apps.unzipTo(file, zipFile);
                    // preloadOnly removes the written file, but only after a successful extract.
                    if (task.preloadOnly) {
                        file.delete();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // This inner return runs before the outer catch can, so an extraction failure
                    // is never reported as a write failure.
                    return DownloadResult.failure(task, DownloadResult.DownloadError.CANNOT_UNZIP);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return DownloadResult.failure(task, DownloadResult.DownloadError.CANNOT_WRITE_TO_DISK);
        }

        return new DownloadResult(task);
    }

    @Override
    public void onPostExecute(DownloadResult downloadResult) {
        super.onPostExecute(downloadResult);

        if (callback != null) {
            callback.test(downloadResult);
        }
    }

}
