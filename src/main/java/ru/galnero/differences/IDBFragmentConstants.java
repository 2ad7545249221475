package ru.galnero.differences;

/** Bundle keys that MainActivity.goToFragment writes into a DBFragment's arguments. */
public interface IDBFragmentConstants {
    /**
     * An id of 0 means none was stored, and DBFragment then tries the name.
     */
    String KEY_ID_FRAGMENT = "id_fragment";
    String KEY_NAME_FRAGMENT = "name_fragment";
}
