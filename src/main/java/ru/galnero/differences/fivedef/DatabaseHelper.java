/*
 * Gives the app a SQLite database taken from a prebuilt copy in the assets instead of creating
 * tables. The constructor, and later onCreate, compare a version stored in the helper's own shared
 * preferences with 10. When the stored value is lower, the database file is deleted,
 * db/diffrences.db is copied from the assets in its place, and 10 is recorded. A failed copy is
 * recorded and retried, with three retries for the whole life of the instance. onUpgrade leaves
 * the database as it is.
 */
package ru.galnero.differences.fivedef;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    public Context context;
    /**
     * Shared by every call on this instance, so at most three retries happen in total, not three
     * per call.
     */
    public int retryCount = 3;

    public SharedPreferences prefs;

    public DatabaseHelper(Context context) {
        super(context, "diffrences.db", null, 10);
        this.context = context;
        // The installed asset version is kept under a key equal to the database name. The value 0
        // means nothing has been copied yet.
        prefs = context.getSharedPreferences(context.getPackageName() + ".database_versions", Context.MODE_PRIVATE);
        // Copied before the first open, so the open never meets an empty database.
        copyDatabaseFromAssets();
    }

    public synchronized void copyDatabaseFromAssets() {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            int installedVersion = prefs.getInt("diffrences.db", 0);
            if (installedVersion < 10) {
                // deleteDatabase also removes the database's journal and companion files, so no
                // leftover journal is paired with the fresh copy.
                context.deleteDatabase("diffrences.db");

                is = context.getAssets().open("db/diffrences.db");
                File db = context.getDatabasePath("diffrences.db");

                // The databases directory may not exist before the first open, so it is created
                // here.
                File dir = new File(db.getPath()).getParentFile();
                dir.mkdirs();

                os = new FileOutputStream(db);

                byte[] buf = new byte[4096];
                int read;
                while ((read = is.read(buf)) != -1)
                    os.write(buf, 0, read);

                is.close();
                os.flush();
                os.close();
                // The version is written only after the bytes are flushed and the file is closed,
                // so an interrupted copy is tried again at the next construction.
                prefs.edit().putInt("diffrences.db", 10).apply();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
            // Each retry starts again from the version check, which deletes any partial file
            // before copying.
            if (retryCount > 0) {
                retryCount = retryCount - 1;
                copyDatabaseFromAssets();
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Copies only if the stored version is still below 10, for example after all of the
        // constructor's attempts failed. Once retryCount has reached 0, it makes no further
        // retries.
        copyDatabaseFromAssets();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
