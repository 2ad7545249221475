/*
 * Sets up process-wide state in onCreate: the static instance, the consent store over the
 * "data_util" preferences, and OneSignal. It also serves as the UiThreadExecutor by posting tasks
 * to the main looper, and it hands WorkManager a default configuration on demand.
 */
package ru.galnero.differences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.onesignal.OneSignal;

import ru.galnero.differences.tendef.UiThreadExecutor;

/**
 * The application: the process-wide instance, the main-thread executor of the 10-mode, and the
 * stored privacy-policy consent. WorkManager gets its configuration here, as no manifest merger
 * registers its initializer.
 */
public class MainApplication extends Application implements UiThreadExecutor, Configuration.Provider {

    /**
     * Null until onCreate has run; getInstance returns it as is.
     */
    public static MainApplication instance;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private DataUtil dataUtil;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created in onCreate, which runs before any activity, so every screen that reads consent
        // finds it set.
        dataUtil = new DataUtil(getSharedPreferences("data_util", Context.MODE_PRIVATE));
        OneSignal.initWithContext(this);
    }

    public DataUtil getDataUtil() {
        return dataUtil;
    }

    @Override
    public void postOnUiThread(Runnable task) {
        // The task always runs later on the main thread, even when this is called from that
        // thread.
        uiHandler.post(task);
    }

    @Override
    public boolean isUiThread() {
        // Compares loopers, so this is true only on the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Uses the default builder settings with no custom worker factory. WorkManager therefore
        // builds FeedUpdateWorker through its public (Context, WorkerParameters) constructor.
        return new Configuration.Builder().build();
    }

    /** Whether the user has accepted the privacy policy. */
    public static class DataUtil {
        private static final String KEY_ACCEPTED = "privacy_accepted";
        private final SharedPreferences prefs;

        DataUtil(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean isPrivacyAccepted() {
            // Defaults to false, so a fresh install reads as not accepted.
            return prefs.getBoolean(KEY_ACCEPTED, false);
        }

        public void setPrivacyAccepted(boolean accepted) {
            prefs.edit().putBoolean(KEY_ACCEPTED, accepted).apply();
        }
    }
}
