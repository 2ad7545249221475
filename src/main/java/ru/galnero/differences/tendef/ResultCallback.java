/*
 * Single-method callback that receives one result of the generic type ResultKeeper.
 */
package ru.galnero.differences.tendef;

public interface ResultCallback<ResultKeeper> {
    void onResult(ResultKeeper o);
}
