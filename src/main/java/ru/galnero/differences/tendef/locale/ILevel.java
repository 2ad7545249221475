/*
 * Contract for GSON-serialized level data exposing a background value through getBg.
 */
package ru.galnero.differences.tendef.locale;

public interface ILevel extends IMarkerGsonSerializable 
{
	String getBg();
}
