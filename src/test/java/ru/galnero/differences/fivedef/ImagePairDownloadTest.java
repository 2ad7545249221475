/*
 * Runs ImagePairDownloadTask against a local HTTPS LevelServer: each test serves some files,
 * starts the task on the thread pool and waits for its callback. When both files of a pair are
 * served, they land under the app's files directory and the task reports true. When one file is
 * missing, it reports false. trustStandin is also used by FiveModeTest to make the client trust
 * the server's certificate.
 */
package ru.galnero.differences.fivedef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.LevelServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePairDownloadTest {

    static final byte[] JPG = {1, 2, 3}, PNG = {4, 5};

    final Context context = RuntimeEnvironment.getApplication();
    final LevelServer server = new LevelServer(null);
    /**
     * Null until the task's callback runs; JUnit makes a new instance for each test, so each test
     * starts at null.
     */
    Boolean ready;

    // The fallback host files.example is https: the stand-in serves it with the test certificate
    // src/test/resources/standin.p12, which the client is set to trust.
    @Before
    public void setUp() throws Exception {
        server.startHttps(443, trustStandin());
    }

    /**
     * One PKCS12 keystore serves both sides: its key managers serve the server and its trust
     * managers go into the default HttpsURLConnection socket factory, which stays set for later
     * connections in the JVM.
     */
    static SSLContext trustStandin() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ImagePairDownloadTest.class.getResourceAsStream("/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return ssl;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void download(int chapter, int image) throws InterruptedException {
        // The result arrives through the main looper, so the loop below idles it while waiting and
        // fails after 20 s of real time.
        new ImagePairDownloadTask(context, chapter, image, r -> ready = r).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        long end = System.currentTimeMillis() + 20000;
        while (ready == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pairBeyondTheBundledOnesDownloadsFromTheFallbackHost() throws Exception {
        server.put("/deferences/5/img_2_27_0.jpg", JPG).put("/deferences/5/img_2_27_1.png", PNG);
        download(2, 27);

        assertEquals(true, ready);
        File dir = new File(context.getFilesDir(), "images_2");
        // Files are written to images_<chapter> under the same names as on the server.
        assertArrayEquals(JPG, Files.readAllBytes(new File(dir, "img_2_27_0.jpg").toPath()));
        assertArrayEquals(PNG, Files.readAllBytes(new File(dir, "img_2_27_1.png").toPath()));
    }

    @Test
    public void pairWithAFileMissingOnTheServerIsNotReady() throws Exception {
        server.put("/deferences/5/img_2_28_0.jpg", JPG);
        download(2, 28);

        // Only the jpg is served, so the task reports false.
        assertEquals(false, ready);
    }
}
