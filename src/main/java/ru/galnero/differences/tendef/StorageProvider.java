/*
 * Process-wide provider of named preference stores. getInstance lazily creates one
 * StorageProvider. getStorage wraps SharedPreferences in a SharedPrefsStorage and caches one
 * wrapper per name. Both methods are synchronized, so concurrent callers share the same instances.
 */
package ru.galnero.differences.tendef;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import ru.galnero.differences.tendef.sto.storage.PrefsStorage;
import ru.galnero.differences.tendef.sto.storage.SharedPrefsStorage;

public class StorageProvider implements ShareMarker {

    public Context context;
    public Map<String, PrefsStorage> storages = new HashMap<>();

    public static volatile ShareMarker instance;

    /**
     * The first caller's context is kept for the singleton's lifetime. Contexts passed in later
     * calls are ignored.
     */
    public static synchronized ShareMarker getInstance(Context context) {
        if (instance == null) {
            instance = new StorageProvider(context);
        }
        return instance;
    }

    public StorageProvider(Context context) {
        this.context = context;
    }

    public synchronized PrefsStorage getStorage(String name) {
        PrefsStorage storage = storages.get(name);
        if (storage == null) {
            // This one name maps to the app's default shared preferences instead of a private file
            // with that name.
            if ("Pref_Provider_Settings_Pref_Name".equals(name)) {
                storage = new SharedPrefsStorage(PreferenceManager.getDefaultSharedPreferences(context));
            } else {
                storage = new SharedPrefsStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            }
            // Caching makes repeated calls with the same name return the same wrapper object.
            storages.put(name, storage);
        }
        return storage;
    }

}
