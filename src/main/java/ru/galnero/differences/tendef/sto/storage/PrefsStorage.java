/*
 * Declares no methods; SharedPrefsStorage implements it and returns it from its chaining edit
 * methods.
 */
package ru.galnero.differences.tendef.sto.storage;

public interface PrefsStorage {


}
