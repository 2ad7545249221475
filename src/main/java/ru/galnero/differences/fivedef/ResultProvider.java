/*
 * A no-argument supplier of one value whose call declares no checked exception.
 */
package ru.galnero.differences.fivedef;

public interface ResultProvider<T> {
    T call();
}
