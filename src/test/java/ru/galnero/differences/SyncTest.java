/*
 * Drives the sync feature through the real screens under Robolectric. Each test opens the settings
 * and sync dialog of MainActivity, clicks its controls, and answers the permission request (code
 * 2008) and the sign-in request (code 1110) by feeding results back to the activity. Scheduled
 * work is checked by reading its WorkSpec from the WorkManager that setUp installs, and the worker
 * is run directly through the default worker factory. Uploaded files are read back from a per-test
 * temporary folder, whose path setUp publishes as the drive.dir system property.
 */
package ru.galnero.differences;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.galnero.differences.fivedef.DatabaseHelper;

/** The sync jobs, each from the home screen through settings to the sync dialog. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Both storage permissions, in the order answerPermission reports their results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * JUnit gives each test a fresh folder; stored() maps Drive ids to directories under its root.
     */
    @Rule
    public TemporaryFolder driveDir = new TemporaryFolder();

    /**
     * The app's default preferences, where the assertions read sync_enable, sync_auto, directorio
     * and sync_get_date.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Set by openSync on first use or built directly by a test, then reused so later clicks and
     * results go to the same activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Set before any activity or worker runs, so each test sees only its own folder.
        System.setProperty("drive.dir", driveDir.getRoot().getPath());
        MainApplication.getInstance().getDataUtil().setPrivacyAccepted(true);
        // A fresh WorkManager (its singleton outlives a test), in memory and run in place.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate replaces the instance that getInstance returns, so the app's scheduling and
        // work() both use this one. Because every executor runs in place, enqueueing ends before
        // the click returns, and assertWork can read the spec at once.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(Runnable::run), true));
    }

    @After
    public void tearDown() {
        // Drops this test's WorkManager instance so it is not kept past the test.
        WorkManagerImpl.setDelegate(null);
    }

    /** Home screen, settings, sync: the sync dialog's view. */
    private View openSync() {
        // A test that already built the activity, as the scheduled-run test does, keeps it here.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Each idle runs the main looper so the fragment transaction started by the click
        // completes before its fragment is looked up by tag.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // The tags must match those the app uses when adding the fragments, or findFragmentByTag
        // returns null and the call fails.
        activity.getSupportFragmentManager().findFragmentByTag("fragmetsetting").requireView().findViewById(R.id.setting_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragmetsync").requireView();
    }

    /** Answers the sign-in on 1110 through the stand-in's chooser, or as failed. */
    private void answerSignIn(boolean chooseAccount) {
        // Takes the request the switch started; the code check fails if a permission request is
        // still pending instead.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1110, started.requestCode);
        Intent result = new Intent();
        if (chooseAccount) {
            // Runs SignInActivity on the request's intent and takes the result it sets, which
            // carries the chosen account; otherwise the empty Intent carries no account.
            result = shadowOf(Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get()).getResultIntent();
        }
        // RESULT_OK is sent either way, so a failure comes only from the missing account in the
        // data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A granted permission and a successful sign-in turn sync on, keep the folder id and show sync on. */
    @Test
    public void grantedPermissionAndSignInTurnSyncOnWithTheFolder() throws Exception {
        // Granted before the click, so no permission request is started and the next pending
        // request is the sign-in.
        shadowOf(MainApplication.getInstance()).grantPermissions(STORAGE);
        Switch sync = openSync().findViewById(R.id.sync_switch);
        sync.performClick();
        answerSignIn(true);

        assertTrue(prefs.getBoolean("sync_enable", false));
        // The saved id must name an existing folder: stored() maps it to a directory whose
        // meta.properties file has to exist.
        assertTrue("the folder is kept", stored(prefs.getString("directorio", "")).resolve("meta.properties").toFile().isFile());
        assertTrue("the dialog shows sync on", sync.isChecked());
        assertEquals(context.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
    }

    /** Answers the permission request on 2008 as the system does. */
    private void answerPermission(int result) {
        // The permission request shows up as an activity started for result with code 2008.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2008, request.requestCode);
        // Reports the same result for both permissions, in STORAGE order.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    /** A denied permission, or a failed sign-in once it is granted, leaves sync off with the error toast. */
    @Test
    public void deniedPermissionOrFailedSignInLeaveSyncOff() {
        Switch sync = openSync().findViewById(R.id.sync_switch);
        sync.performClick();
        // After a denial only the toast follows; the null check proves no sign-in was started.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(context.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull("no sign-in", shadowOf(activity).getNextStartedActivityForResult());

        // The same switch is clicked again; this time the permission is granted and the sign-in
        // fails.
        sync.performClick();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        answerSignIn(false);
        assertEquals("Error: No account was chosen", ShadowToast.getTextOfLatestToast());
        // The default true means the key must be stored as false; a missing key would fail this
        // check.
        assertFalse(prefs.getBoolean("sync_enable", true));
        assertFalse(prefs.contains("directorio"));
        assertFalse(sync.isChecked());
    }

    /** With sync on, auto-sync, then the interval, then Wi-Fi only each replace the periodic work with the chosen settings. */
    @Test
    public void autoSyncSettingsScheduleThePeriodicWork() {
        // Sync is enabled through preferences alone, without the permission and sign-in steps;
        // commit writes it before the dialog reads it.
        prefs.edit().putBoolean("sync_enable", true).commit();
        View dialog = openSync();
        dialog.findViewById(R.id.sync_auto).performClick();
        // Default interval 3600000 ms, one hour, on any connected network.
        assertWork(3600000L, NetworkType.CONNECTED);
        ((Spinner) dialog.findViewById(R.id.sync_auto_interval)).setSelection(2);
        // Idling lets the spinner deliver the new selection to its listener before the work is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 gives 6 hours, 21600000 ms; work() still finds exactly one entry, so the old
        // work was replaced.
        assertWork(6 * 3600000L, NetworkType.CONNECTED);
        dialog.findViewById(R.id.sync_auto_wifi).performClick();
        // UNMETERED is the WorkManager constraint matching the Wi-Fi-only option; the interval is
        // unchanged.
        assertWork(6 * 3600000L, NetworkType.UNMETERED);
    }

    /**
     * Looks the work up by its unique name; exactly one entry shows each change replaced the work
     * rather than adding another.
     */
    private WorkSpec work() {
        WorkSpecDao specs = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao();
        List<WorkSpec.IdAndState> queued = specs.getWorkSpecIdAndStatesForName("ru.number.color.pixel.FeedUpdateWorker");
        assertEquals(1, queued.size());
        return specs.getWorkSpec(queued.get(0).id);
    }

    /**
     * Flex is the interval minus one minute: for one hour, 3600000 gives flex 3540000, and the
     * first run waits a full interval.
     */
    private void assertWork(long interval, NetworkType network) {
        WorkSpec spec = work();
        assertEquals(interval, spec.intervalDuration);
        assertEquals(interval - 60000, spec.flexDuration);
        assertEquals(interval, spec.initialDelay);
        assertEquals(network, spec.constraints.getRequiredNetworkType());
    }

    /**
     * Minimal parameters (random id, empty input, no tags, run attempt 0, in-place executor);
     * doWork runs synchronously, and the cast holds only for Worker subclasses.
     */
    private ListenableWorker.Result runWorker(String className) {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return ((Worker) WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(context, className, params)).doWork();
    }

    /**
     * Directory of a Drive id in the local store, root/account/id; with an empty id it is the
     * account's own directory.
     */
    private Path stored(String id) {
        return driveDir.getRoot().toPath().resolve(SignInActivity.ACCOUNT).resolve(id);
    }

    /** The folder's files by name, with their bytes as ISO-8859-1 text. */
    private Map<String, String> folderContents(String folderId) throws Exception {
        Map<String, String> contents = new HashMap<>();
        // Lists the folder's children with a Drive query and reads each file's content file.
        // ISO-8859-1 maps every byte to one char, so binary data compares exactly.
        for (File f : new Drive(SignInActivity.ACCOUNT).files().list().setQ("'" + folderId + "' in parents").execute().getFiles()) {
            // A second file with the same name would mean a run added a copy instead of replacing
            // it.
            assertFalse("one file per name", contents.containsKey(f.getName()));
            contents.put(f.getName(), new String(Files.readAllBytes(stored(f.getId()).resolve("content")), ISO_8859_1));
        }
        return contents;
    }

    private static void signIn() {
        // Signs in without the dialog by passing GoogleSignIn an intent that carries the account
        // extra.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, SignInActivity.ACCOUNT));
    }

    /** Sync and auto-sync on: the launch schedules the work; its run uploads the progress into the folder and
     *  records the date the dialog shows; a later run finds the folder again and replaces the files. */
    @Test
    public void scheduledRunUploadsProgressAndRecordsTheDate() throws Exception {
        signIn();
        // Set before the activity is built, so its launch schedules the work.
        prefs.edit().putBoolean("sync_enable", true).putBoolean("sync_auto", true).commit();
        SharedPreferences progress = context.getSharedPreferences(FeedUpdateWorker.PROGRESS_STORES[1], Context.MODE_PRIVATE);
        // found-1 marks this progress so it can be found in the uploaded JSON.
        progress.edit().putString("levels_progress_stkey", "found-1").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening and closing DatabaseHelper creates the database file, so there is one to upload
        // and compare.
        new DatabaseHelper(context).close();

        // Runs the worker class named in the queued spec, so the test uses what the launch
        // scheduled.
        assertEquals(ListenableWorker.Result.success(), runWorker(work().workerClassName));
        String folderId = prefs.getString("directorio", "");
        Map<String, String> contents = folderContents(folderId);
        // Compares the database file with its uploaded copy byte for byte.
        assertTrue("the database", new String(Files.readAllBytes(context.getDatabasePath("diffrences.db").toPath()), ISO_8859_1).equals(contents.get("diffrences.db")));
        assertTrue(contents.get("ru.galnero.differences_preferences_levels_progress.json").contains("found-1"));
        // The status store was never written, so it is uploaded as the empty JSON object.
        assertEquals("{}", contents.get("ru.galnero.differences_preferences_levels_status.json"));
        TextView date = openSync().findViewById(R.id.sync_date);
        // The dialog shows sync_last_date formatted with the date the run stored under
        // sync_get_date.
        assertEquals(context.getString(R.string.sync_last_date, prefs.getString("sync_get_date", "")), date.getText().toString());

        progress.edit().putString("levels_progress_stkey", "found-2").commit();
        // Forgetting the folder id makes the second run look the folder up; getting the same id
        // back shows no new folder was made.
        prefs.edit().remove("directorio").commit();
        runWorker(work().workerClassName);
        assertEquals(folderId, prefs.getString("directorio", ""));
        contents = folderContents(folderId);
        // Still three files (the database and two stores), so the files were replaced rather than
        // added.
        assertEquals(3, contents.size());
        assertTrue(contents.get("ru.galnero.differences_preferences_levels_progress.json").contains("found-2"));
    }

    /** With sync off, or auto-sync turned off, a run uploads nothing. */
    @Test
    public void workerDoesNothingWhenSyncOrAutoSyncIsOff() {
        signIn();
        // Either flag off on its own makes the run do nothing, though it still reports success.
        prefs.edit().putBoolean("sync_enable", false).putBoolean("sync_auto", true).commit();
        assertEquals(ListenableWorker.Result.success(), runWorker(FeedUpdateWorker.class.getName()));
        prefs.edit().putBoolean("sync_enable", true).putBoolean("sync_auto", false).commit();
        assertEquals(ListenableWorker.Result.success(), runWorker(FeedUpdateWorker.class.getName()));
        assertFalse(prefs.contains("sync_get_date"));
        // stored("") is the account's directory, which exists only once something has been written
        // to the store.
        assertFalse(stored("").toFile().exists());
    }
}
