/*
 * Declares no members, so implementing it only tags a type.
 */
package ru.galnero.differences.tendef.sto;

public interface StateMarker {
}
