/*
 * Declares an empty callback type; TouchGestureHandler casts it to ZoomGestureCallback.
 */
package ru.galnero.differences.tendef;

public interface GestureCallback {
}
