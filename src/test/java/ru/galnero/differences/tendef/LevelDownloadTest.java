/*
 * Runs the level file manager end to end against a local LevelServer. A zipped level is fetched,
 * unpacked into the download cache and reported through the shared predicate, which keeps the last
 * result and a count. Failure cases cover a 404 on every path and servers that don't answer. The
 * sharing cases check that a second request for the same level takes over the task of an owner
 * that cancelled, or a preload, but not one whose owner still waits. await polls while idling the
 * main looper, so work posted there runs.
 */
package ru.galnero.differences.tendef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.galnero.differences.Apps;
import standin.LevelServer;

@RunWith(RobolectricTestRunner.class)
public class LevelDownloadTest {

    // the paths of Apps.getDownloadServers(); the selector picks one of them at random
    static final String[] PATHS = {"/iloveftd/", "/MultyGameServer/rest/resource/iloveftd/", "/deferences/10/"};
    static final GameConstants.Resolution RES = GameConstants.Resolution.RESOLUTION_720;

    /**
     * Tests that need it start this server on port 80; tearDown stops it either way.
     */
    LevelServer server = new LevelServer(null);
    DownloadResult<?> result;
    int results;
    boolean keep = true;
    /**
     * Every result goes through this predicate, which stores it, counts it and returns keep; only
     * the 404 test sets keep to false.
     */
    final ResultPredicate<DownloadResult<?>> predicate = r -> { result = r; results++; return keep; };

    @Before
    public void setUp() {
        Apps.getInstance().init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    DownloadTask obtain(Object owner, int level, ProgressListener listener) {
        // All tasks here are initial-play downloads with prefix "pic" at 720; only the owner,
        // level and listener vary.
        return Apps.levelFileManager.obtainTask(owner, DownloadTask.DownloadType.INITIAL_PLAY_DOWNLOAD, "pic",
                level, false, true, RES, listener, predicate);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" after 20 seconds, checking every 5 ms and running pending
        // main-looper work between checks.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void levelZipIsDownloadedAndUnzippedIntoTheCache() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pic501-720/level.json"));
            zip.write("{\"id\":501}".getBytes());
        }
        for (String path : PATHS) {
            // The name joins prefix "pic", level 501 and resolution 720, and it is served on every
            // path because any of them may be picked.
            server.put(path + "pic501-720", bytes.toByteArray());
        }
        server.start(80);
        // progress keeps the last total and done byte counts the listener was given.
        long[] progress = new long[2];
        DownloadTask task = obtain(this, 501, (t, total, done) -> { progress[0] = total; progress[1] = done; });
        await(() -> result != null);

        assertTrue(result.success);
        assertSame(task, result.task);
        File level = new File(Apps.getInstance().getCacheFile(DownloadManager.cacheDirName), "pic501-720/level.json");
        assertEquals("{\"id\":501}", new String(Files.readAllBytes(level.toPath())));
        // The downloaded zip at task.file is gone once it has been unpacked.
        assertFalse(task.file.exists());
        // Both counts end at the zip's size, so the listener saw the whole transfer.
        assertEquals(bytes.size(), progress[1]);
        assertEquals(bytes.size(), progress[0]);
        assertNull(Apps.levelFileManager.currentTask);
    }

    @Test
    public void missingFileOnEveryServerEndsAsNoSuchFile() throws Exception {
        server.start(80);
        keep = false;
        obtain(this, 502, null);
        await(() -> result != null);

        // Nothing is registered on the started server, so every path answers 404 and the error
        // names the missing file.
        assertEquals(DownloadResult.DownloadError.NO_SUCH_FILE_ON_SERVER, result.error);
        assertEquals(404, result.code);
        assertNull(Apps.levelFileManager.currentTask);
    }

    @Test
    public void unreachableHostEndsAsServerNotRespondingOrUnknownHost() throws Exception {
        // The server is not started, so the download servers don't answer and the error is
        // SERVER_NOT_RESPONSE.
        obtain(this, 503, null);
        await(() -> result != null);
        assertEquals(DownloadResult.DownloadError.SERVER_NOT_RESPONSE, result.error);

        // result is cleared so await waits for the second download.
        result = null;
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // This task goes straight to Downloader and bypasses the level file manager; a host under
        // the reserved .example domain never resolves, giving UNKNOWN_HOST.
        DownloadTask task = new DownloadTask("id", null, DownloadTask.DownloadType.INITIAL_PLAY_DOWNLOAD,
                "http://nowhere.levelhost.example/x", new File(dir, "x.zip"), dir, true, null, null);
        new Downloader(RuntimeEnvironment.getApplication()).download(task, null, predicate);
        await(() -> result != null);
        assertEquals(DownloadResult.DownloadError.UNKNOWN_HOST, result.error);
    }

    @Test
    public void releasedTaskOfTheSameLevelIsClaimedWithoutASecondDownload() throws Exception {
        server.start(80);
        Object first = new Object();
        DownloadTask task = obtain(first, 504, null);
        // After the first owner cancels, a request for the same level gets the same task with this
        // test as its owner, and no second download starts.
        Apps.levelFileManager.cancelTasksFor(first);
        assertSame(task, obtain(this, 504, null));
        assertSame(this, task.owner);
        await(() -> result != null);
        assertSame(task, result.task);
    }

    @Test
    public void taskOfTheSameLevelStaysWithTheOwnerStillWaitingForIt() throws Exception {
        server.start(80);
        Object first = new Object();
        DownloadTask task = obtain(first, 506, null);
        // While the first owner still waits, the second request gets its own task, so the
        // predicate is called twice.
        assertNotSame(task, obtain(this, 506, null));
        assertSame(first, task.owner);
        await(() -> results == 2);
    }

    @Test
    public void predownloadTakenOverByTheDownloadLeavesNoCurrentTaskWhenDone() throws Exception {
        server.start(80);
        // The preload of level 505 is handed back by obtain for the same level, and currentTask is
        // null once it finishes.
        DownloadTask task = Apps.levelFileManager.preload(this, DownloadTask.DownloadType.INITIAL_PLAY_PREDOWNLOAD,
                "pic", 505, false, true, RES, null, null);
        assertSame(task, obtain(this, 505, null));
        await(() -> result != null);
        assertNull(Apps.levelFileManager.currentTask);
    }
}
