/*
 * Wraps one storage object and forwards each IStorageObject call to it, so the wrapper reports the
 * wrapped object's id. Every forwarding method throws NullPointerException while sto is null.
 */
package ru.galnero.differences.tendef.sto.storage;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public class STOWrapper<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> implements IStorageObject<T, DVP>, IMarkerGsonSerializable {
    public T sto;

    /**
     * sto may be null here and can be set later through setSto.
     */
    public STOWrapper(T sto) {
        this.sto = sto;
    }

    public Class<? extends IStorageObject> getKlass(){
        // This is the runtime class of sto, not of T; it throws when sto is null.
        return sto.getClass();
    }

    public T getSto() {
        return sto;
    }

    public void setSto(T sto) {
        this.sto = sto;
    }

    @Override
    public void init(T obj) {
        sto.init(obj);
    }

    @Override
    public void initDefault(DVP defaultValuesProviderSTO) {
        sto.initDefault(defaultValuesProviderSTO);
    }

    @Override
    public String getId() {
        return sto.getId();
    }

    @Override
    public boolean checkForUpgrade() {
        return sto.checkForUpgrade();
    }

    /**
     * Returns Object's default text, not the wrapped object's.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
