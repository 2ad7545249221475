/*
 * Contract for storage objects with an id, filled either from another object of type T through
 * init or from defaults through initDefault.
 */
package ru.galnero.differences.tendef.sto.storage;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public interface IStorageObject<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> extends IMarkerGsonSerializable {

    void init(T obj);

    void initDefault(DVP defaultValuesProviderSTO);

    String getId();

    boolean checkForUpgrade();
}
