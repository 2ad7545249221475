/*
 * Holds a list of location strings and a type string for a PromoMessage, and is serialized through
 * the Gson marker interface.
 */
package ru.galnero.differences.tendef.sto.storage;

import java.util.List;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public class AdPartLoc implements IMarkerGsonSerializable {

    /**
     * These are the suggested locType values; nothing in this class enforces them.
     */
    public static final transient String LOC_TYPE_IN = "in";
    public static final transient String LOC_TYPE_OUT = "out";
    public List<String> locs;
    public String locType;

    public AdPartLoc() {
    }

    public AdPartLoc(List<String> locs, String locType) {
        this.locs = locs;
        this.locType = locType;
    }

    public String getLocType() {
        return locType;
    }

    public List<String> getLocs() {
        return locs;
    }

    /**
     * Returns Object's default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
