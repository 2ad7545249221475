/*
 * Base storage object that keeps an id, set either by copying it from another storage object in
 * init or by the constructor that also loads defaults; subclasses add the rest.
 */
package ru.galnero.differences.tendef.sto.storage;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public abstract class DefaultSTO<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> implements IStorageObject<T, DVP>, IMarkerGsonSerializable {
    public transient String storageId;

    public DefaultSTO() {
    }

    @Override
    public void init(T storageObject) {
        storageId = storageObject.getId();
        initSpecific(storageObject);
    }

    public void initSpecific(T storageObject) {

    }

    /**
     * initDefault runs here, so a subclass override executes before that subclass's own field
     * initializers.
     */
    public DefaultSTO(String storageId, DVP defaultsProvider) {
        this.storageId = storageId;
        initDefault(defaultsProvider);
    }

    @Override
    public String getId() {
        return storageId;
    }
}
