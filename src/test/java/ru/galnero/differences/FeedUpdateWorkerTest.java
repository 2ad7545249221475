package ru.galnero.differences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FeedUpdateWorkerTest {
    private static final String ACCOUNT = "player@example.com";

    @Rule
    public TemporaryFolder driveDir = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void signIn() {
        System.setProperty("drive.dir", driveDir.getRoot().getPath());
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT));
    }

    private ListenableWorker.Result runWorker() {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new FeedUpdateWorker(context, params).doWork();
    }

    private void writeDatabase(String text) throws Exception {
        java.io.File db = context.getDatabasePath("diffrences.db");
        db.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(db)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** The folder's files by name, read from the Drive stand-in's directory. */
    private Map<String, String> folderContents(String folderId) throws Exception {
        List<File> files = new Drive(ACCOUNT).files().list().setQ("'" + folderId + "' in parents").execute().getFiles();
        Map<String, String> contents = new HashMap<>();
        for (File f : files) {
            java.io.File content = new java.io.File(new java.io.File(new java.io.File(driveDir.getRoot(), ACCOUNT), f.getId()), "content");
            assertFalse("one file per name", contents.containsKey(f.getName()));
            contents.put(f.getName(), new String(Files.readAllBytes(content.toPath()), "UTF-8"));
        }
        return contents;
    }

    /** With sync and auto-sync on, a run creates the app's folder, uploads the progress there and records the date; a later run replaces the files. */
    @Test
    public void uploadsProgressIntoTheFolderAndRecordsTheDate() throws Exception {
        prefs.edit().putBoolean("sync_enable", true).putBoolean("sync_auto", true).commit();
        writeDatabase("five-mode levels v1");
        context.getSharedPreferences("ru.galnero.differences_preferences_levels_progress.xml", Context.MODE_PRIVATE)
                .edit().putString("levels_progress_stkey", "found-1").commit();

        assertEquals(ListenableWorker.Result.success(), runWorker());
        String folderId = prefs.getString("directorio", "");
        assertFalse(folderId.isEmpty());
        assertFalse(prefs.getString("sync_get_date", "").isEmpty());
        Map<String, String> contents = folderContents(folderId);
        assertEquals("five-mode levels v1", contents.get("diffrences.db"));
        assertTrue(contents.get("ru.galnero.differences_preferences_levels_progress.json").contains("found-1"));
        assertEquals("{}", contents.get("ru.galnero.differences_preferences_levels_status.json"));

        writeDatabase("five-mode levels v2");
        prefs.edit().remove("directorio").commit();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals("the existing folder is found again", folderId, prefs.getString("directorio", ""));
        contents = folderContents(folderId);
        assertEquals(3, contents.size());
        assertEquals("five-mode levels v2", contents.get("diffrences.db"));
    }

    /** With sync off, or auto-sync turned off, a run uploads nothing. */
    @Test
    public void doesNothingWhenSyncOrAutoSyncIsOff() throws Exception {
        writeDatabase("five-mode levels");
        prefs.edit().putBoolean("sync_enable", false).putBoolean("sync_auto", true).commit();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        prefs.edit().putBoolean("sync_enable", true).putBoolean("sync_auto", false).commit();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertFalse(prefs.contains("sync_get_date"));
        assertFalse(prefs.contains("directorio"));
        assertFalse(new java.io.File(driveDir.getRoot(), ACCOUNT).exists());
    }

    @Test
    public void wifiOnlyAsksForAnUnmeteredNetwork() {
        assertEquals(NetworkType.UNMETERED, AutoUpdateManager.getConstraints(true).getRequiredNetworkType());
        assertEquals(NetworkType.CONNECTED, AutoUpdateManager.getConstraints(false).getRequiredNetworkType());
    }
}
