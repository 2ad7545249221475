/*
 * Downloads a DownloadTask's URL asynchronously, then either hands the bytes to SaveAndUnzipTask
 * or reports a DownloadResult error to the callback. URLs on the storage host are rewritten to a
 * zip archive under a fixed path and fetched with getLoad's flag true; other URLs are fetched
 * unchanged with false. Both branches run the same AsyncTask on the thread pool. In the
 * background, Navigator.getLoad runs and the exception type and the task's HTTP response code
 * choose an error. On the main thread, onPostExecute either starts the save or calls the callback.
 */
package ru.galnero.differences.tendef;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import ru.galnero.differences.Navigator;

public class Downloader implements DownloadMarker {

    public Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * The lint suppression covers the anonymous AsyncTasks below, which keep a reference to this
     * Downloader and its context until they finish.
     */
    @SuppressLint("StaticFieldLeak")
    public void download(DownloadTask t, ProgressListener listener, ResultPredicate callback) {

        String url = t.url;

        // TextUtils.isEmpty is true for null, so contains is never called on a null URL; null or
        // empty URLs take the plain branch.
        if (!TextUtils.isEmpty(url) && url.contains("storage.example")) {

            // Archived variant of the file on the storage host
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            // Example: for a URL ending in "/level5.png", fileName is "level5.png" and the fetched
            // URL ends in "/deferences/10/level5.png.zip". With no slash, lastIndexOf gives -1,
            // and +1 makes the whole URL the file name.
            String eUrl = "https://storage.example/deferences/10/" + fileName + ".zip";

            new AsyncTask<Void, Void, Void>() {

                public byte[] bytes = null;
                public DownloadResult result = null;
                // The Navigator is looked up when the task object is built, on the thread that
                // calls download.
                public Navigator navigator = Navigator.getInstance(context);

                @Override
                public Void doInBackground(Void... voids) {

                    try {
                        // The task itself is passed in. The checks below read t.responseCode after
                        // this call, so they see whatever value the task holds once getLoad
                        // returns or throws.
                        bytes = navigator.getLoad(eUrl, true, t);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // The exception type picks the error: ConnectException gives
                        // SERVER_NOT_RESPONSE, UnknownHostException gives UNKNOWN_HOST, and
                        // anything else gives UNDEFINED_DOWNLOAD_REASON.
                        if (e instanceof ConnectException) {
                            result = new DownloadResult(t, DownloadResult.DownloadError.SERVER_NOT_RESPONSE, t.responseCode);
                        } else if (e instanceof UnknownHostException) {
                            result = new DownloadResult(t, DownloadResult.DownloadError.UNKNOWN_HOST, t.responseCode);
                        } else {
                            result = new DownloadResult(t, DownloadResult.DownloadError.UNDEFINED_DOWNLOAD_REASON, t.responseCode);
                        }
                    }

                    // t.responseCode is compared against HTTP codes 404 and 403; these checks override
                    // the exception mapping.
                    if (t.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        // onPostExecute checks bytes first, so a 404 or 403 result reaches the
                        // callback only when no bytes came back.
                        result = new DownloadResult(t, DownloadResult.DownloadError.NO_SUCH_FILE_ON_SERVER, t.responseCode);
                    } else if (t.responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        result = new DownloadResult(t, DownloadResult.DownloadError.SERVER_NOT_RESPONSE, t.responseCode);
                    }

                    // Reached when getLoad returned without throwing and the code was neither 404
                    // nor 403. If bytes is non-null, this result is never delivered. Otherwise it
                    // makes sure the callback gets a non-null error.
                    if (result == null) {
                        result = new DownloadResult(t, DownloadResult.DownloadError.UNDEFINED_DOWNLOAD_REASON, t.responseCode);
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Any non-null bytes win over a recorded error. Saving runs as a second pool
                    // task that calls the callback itself, so each download calls the callback at
                    // most once.
                    if (bytes != null) {

                        new SaveAndUnzipTask(bytes, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, t);
                    } else if (callback != null) {
                        // With a null callback, a failed download is reported nowhere except the
                        // Crashlytics record of any exception.
                        callback.test(result);
                    }

                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            // Same flow as the archive branch, but the URL is fetched unchanged and getLoad gets
            // false.
            new AsyncTask<Void, Void, Void>() {

                public byte[] bytes = null;
                public DownloadResult result = null;
                public Navigator navigator = Navigator.getInstance(context);

                @Override
                public Void doInBackground(Void... voids) {

                    try {
                        bytes = navigator.getLoad(url, false, t);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (e instanceof ConnectException) {
                            result = new DownloadResult(t, DownloadResult.DownloadError.SERVER_NOT_RESPONSE, t.responseCode);
                        } else if (e instanceof UnknownHostException) {
                            result = new DownloadResult(t, DownloadResult.DownloadError.UNKNOWN_HOST, t.responseCode);
                        } else {
                            result = new DownloadResult(t, DownloadResult.DownloadError.UNDEFINED_DOWNLOAD_REASON, t.responseCode);
                        }
                    }

                    if (t.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        result = new DownloadResult(t, DownloadResult.DownloadError.NO_SUCH_FILE_ON_SERVER, t.responseCode);
                    } else if (t.responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        result = new DownloadResult(t, DownloadResult.DownloadError.SERVER_NOT_RESPONSE, t.responseCode);
                    }

                    if (result == null) {
                        result = new DownloadResult(t, DownloadResult.DownloadError.UNDEFINED_DOWNLOAD_REASON, t.responseCode);
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    if (bytes != null) {

                        new SaveAndUnzipTask(bytes, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, t);
                    } else if (callback != null) {
                        callback.test(result);
                    }

                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

}
