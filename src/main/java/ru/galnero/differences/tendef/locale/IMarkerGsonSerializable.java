package ru.galnero.differences.tendef.locale;

/**
 * Marker for classes serialized and deserialized with GSON.
 */
public interface IMarkerGsonSerializable
{
}
