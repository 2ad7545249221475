/*
 * Wraps SharedPreferences: reads go straight to the stored values, while writes gather in one
 * lazily created editor until applyChanges hands them to apply and drops the editor.
 */
package ru.galnero.differences.tendef.sto.storage;

import android.content.SharedPreferences;

public class SharedPrefsStorage implements PrefsStorage {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public SharedPrefsStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Reads the stored value, not pending edits, so two calls before applyChanges both start from
     * it: with 5 stored, two increments by 1 give 6, not 7. The sum wraps on int overflow.
     */
    public PrefsStorage incrementInt(String key, int incrementValue, int defaultValue) {
        int currentValue = prefs.getInt(key, defaultValue);
        int resultValue = currentValue + incrementValue;
        ensureEditor();
        editor.putInt(key, resultValue);
        return this;
    }

    /**
     * Returns true in both branches; with no pending editor there is nothing to apply.
     */
    public boolean applyChanges() {
        if (editor == null) {
            return true;
        }
        editor.apply();
        editor = null; //Need to force create actual editor instance later
        return true;
    }

    public PrefsStorage remove(String key) {
        ensureEditor();
        editor.remove(key);
        return this;
    }

    public PrefsStorage putString(String key, String value) {
        ensureEditor();
        editor.putString(key, value);
        return this;
    }

    public PrefsStorage putBoolean(String key, boolean value) {
        ensureEditor();
        editor.putBoolean(key, value);
        return this;
    }

    /**
     * Creates one editor per batch of edits; applyChanges resets it to null.
     */
    public final void ensureEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
