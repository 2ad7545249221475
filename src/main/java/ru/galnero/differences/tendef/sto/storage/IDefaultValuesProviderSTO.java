/*
 * Methodless type that bounds the defaults provider passed to initDefault.
 */
package ru.galnero.differences.tendef.sto.storage;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public interface IDefaultValuesProviderSTO extends IMarkerGsonSerializable {
}
