/*
 * Generic single-method callback that receives one value of type T.
 */
package ru.galnero.differences.fivedef;

public interface ResultCallback<T>
{

    void accept(T item);

}
