package ru.galnero.differences.tendef.locale;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import ru.galnero.differences.tendef.sto.storage.IStorageObject;
import ru.galnero.differences.tendef.sto.storage.PrefsStorage;
import ru.galnero.differences.tendef.sto.storage.STOWrapper;
import ru.galnero.differences.tendef.sto.storage.SharedPrefsStorage;

/**
 * Keeps storage objects (STOs) as JSON in one preferences file, each under the id of its wrapper.
 */
public class Storage {
    public final SharedPrefsStorage prefsStorage;
    public final Gson gson = new Gson();

    public Storage(PrefsStorage prefsStorage) {
        // Only a SharedPrefsStorage is accepted; any other PrefsStorage fails this cast.
        this.prefsStorage = (SharedPrefsStorage) prefsStorage;
    }

    /**
     * Replaces the wrapper's object with the stored one. Nothing stored, or with forceDefault, keeps
     * the object the wrapper already holds (its defaults) and reports true; a stored value that
     * cannot be read keeps it too, and reports keepDefaultOnError. With checkForUpgrade, an object
     * whose checkForUpgrade reports a change is saved again.
     */
    public boolean load(STOWrapper<? extends IStorageObject, ?> wrapper, boolean forceDefault, boolean keepDefaultOnError, boolean checkForUpgrade) {
        String json = prefsStorage.getString(wrapper.getId(), null);
        if (forceDefault || json == null) {
            return true;
        }
        try {
            // A stored JSON null yields null here; the init call then throws, and that is handled
            // as a read failure.
            IStorageObject loaded = gson.fromJson(json, wrapper.getKlass());
            // init gets the object the wrapper still holds, before that object is replaced.
            loaded.init(wrapper.getSto());
            ((STOWrapper) wrapper).setSto(loaded);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return keepDefaultOnError;
        }
        if (checkForUpgrade && wrapper.checkForUpgrade()) {
            // After an upgrade, the result is whatever the save reports.
            return save(wrapper);
        }
        return true;
    }

    public boolean save(STOWrapper<? extends IStorageObject, ?> wrapper) {
        prefsStorage.putString(wrapper.getId(), gson.toJson(wrapper.getSto()));
        return prefsStorage.applyChanges();
    }
}
