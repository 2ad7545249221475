/*
 * Declares an empty callback type with no methods or constants.
 */
package ru.galnero.differences.tendef;

public interface ViewCallback {
}
