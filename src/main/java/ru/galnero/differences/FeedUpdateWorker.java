/*
 * Runs one upload pass of the player's data to Drive each time WorkManager invokes it, and does
 * nothing when either sync switch is off. The folder id comes from the prefs or, when that is
 * empty, from GFile.getFolderId, which also stores it. Each file then goes through GFile.upload,
 * which creates or replaces it by name. Any thrown error is reported to Crashlytics and the run
 * asks to retry, so a pass that fails partway can leave some files updated while the date stays
 * unchanged.
 */
package ru.galnero.differences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import ru.galnero.differences.Sync.GFile;

/**
 * The periodic auto-sync scheduled by MainActivity.restartUpdateAlarm/restartUpdateSync: while sync
 * and auto-sync are on, uploads the player's progress into the Drive folder kept in "directorio"
 * (the 5-mode's level database and the 10-mode's level status and progress stores, as JSON) and
 * records the time in "sync_get_date".
 */
public class FeedUpdateWorker extends Worker {
    /**
     * Each entry is passed as is to getSharedPreferences. With ".xml" turned into ".json" it also
     * becomes the uploaded file name, e.g.
     * "ru.galnero.differences_preferences_levels_status.json".
     */
    static final String[] PROGRESS_STORES = {"ru.galnero.differences_preferences_levels_status.xml",
            "ru.galnero.differences_preferences_levels_progress.xml"};

    public FeedUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both flags default to false. A worker still scheduled after sync was turned off
        // therefore reports success without touching the network, rather than retrying.
        if (!prefs.getBoolean("sync_enable", false) || !prefs.getBoolean("sync_auto", false)) {
            return Result.success();
        }
        try {
            String folderId = prefs.getString("directorio", "");
            // An empty stored id falls back to looking the folder up on Drive. getFolderId itself
            // returns "" when no account is signed in.
            if (TextUtils.isEmpty(folderId)) {
                folderId = GFile.getFolderId(context);
            }
            if (TextUtils.isEmpty(folderId)) {
                // No folder id means no signed-in account. Retry lets WorkManager run the work
                // again later instead of failing it.
                return Result.retry();
            }
            File db = context.getDatabasePath("diffrences.db");
            // When the database file does not exist it is skipped, and only the preference stores
            // are uploaded.
            if (db.isFile()) {
                GFile.upload(context, folderId, db.getName(), "application/x-sqlite3", read(db));
            }
            for (String store : PROGRESS_STORES) {
                // getAll returns every key of the store and JSONObject wraps that map, so an empty
                // store uploads "{}".
                JSONObject json = new JSONObject(context.getSharedPreferences(store, Context.MODE_PRIVATE).getAll());
                GFile.upload(context, folderId, store.replace(".xml", ".json"), "application/json", json.toString().getBytes("UTF-8"));
            }
            // The date is written only after every upload has succeeded, in the device's default
            // date-time format. FragmentSync shows this string as is.
            prefs.edit().putString("sync_get_date", DateFormat.getDateTimeInstance().format(new Date())).apply();
            return Result.success();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Covers Drive, IO and JSON failures alike. The next run repeats the whole pass, which
            // is harmless because uploads replace files by name.
            return Result.retry();
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks. Try-with-resources closes the stream even
     * when read throws.
     */
    private static byte[] read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
