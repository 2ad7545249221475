// Stand-in for Firebase Crashlytics (a service that can't be reached here): keeps the custom keys
// and writes what it is given to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> customKeys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs in this stub; Crashlytics would send it as a non-fatal report.
     */
    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "recorded exception", throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i("Crashlytics", key + " = " + value);
    }
}
