package ru.galnero.differences;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.galnero.differences.tendef.DownloadTask;

/**
 * HTTP GET of level images (5-mode) and level archives (10-mode). Called on worker threads; a host
 * that can't be reached throws (UnknownHostException, ConnectException, ...).
 */
public class Navigator {

    /**
     * In ms: 15 s to connect, and up to 30 s for each read. The read limit is per read, not for
     * the whole body.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;

    /**
     * Holds the application context, so passing an Activity to getInstance keeps no Activity
     * alive.
     */
    private static Navigator instance;

    public final Context context;

    private Navigator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two worker threads can't create two instances.
     */
    public static synchronized Navigator getInstance(Context context) {
        if (instance == null) {
            instance = new Navigator(context);
        }
        return instance;
    }

    /**
     * Opens the body of a URL given by colornn.json; null unless the server answers 200.
     */
    public InputStream getFromGallery(String url) throws IOException {
        return open(url);
    }

    /**
     * Opens the body of a URL on the fallback host; null unless the server answers 200.
     */
    public InputStream getFromFallbackHost(String url) throws IOException {
        return open(url);
    }

    /**
     * Reads the whole body of a URL. The HTTP status goes into task.responseCode (0 when no answer came),
     * progress to task.progressListener; null unless the server answers 200. archived marks a request
     * for the storage host's ".zip" variant, which is fetched the same way.
     */
    public byte[] getLoad(String url, boolean archived, DownloadTask task) throws IOException {
        // Reset first, so the caller sees 0 rather than an earlier code when getResponseCode
        // throws.
        task.responseCode = 0;
        HttpURLConnection connection = connect(url);
        try {
            task.responseCode = connection.getResponseCode();
            if (task.responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // -1 when the server sends no length. The listener then gets total -1, e.g. (task, -1,
            // 8192) after the first buffer.
            long total = connection.getContentLengthLong();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (task.progressListener != null) {
                        task.progressListener.onProgress(task, total, done);
                    }
                }
            }
            return out.toByteArray();
        } finally {
            // Runs on every path: a non-200 return, a read failure or success.
            connection.disconnect();
        }
    }

    /**
     * On 200 the caller owns the stream and must close it, which ends the connection.
     */
    private InputStream open(String url) throws IOException {
        HttpURLConnection connection = connect(url);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // On a non-200 answer the connection is closed here, because the caller gets no stream
            // to close.
            connection.disconnect();
            return null;
        }
        return connection.getInputStream();
    }

    private static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }
}
