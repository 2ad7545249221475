/*
 * Serialized description of another package, with a text map and a store id.
 */
package ru.galnero.differences.tendef.sto.storage;

import java.util.Map;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public class MoreLevelsInfo implements IMarkerGsonSerializable{

    public String storeId;
    public String packageId;
    public Map<String, String> text;

    /**
     * Falls back to packageId when storeId is null, so it returns null only when both are null.
     */
    public String getStoreId() {
        return storeId == null ? packageId : storeId;
    }

    public String getPackageId() {
        return packageId;
    }

    public Map<String, String> getText() {
        return text;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
