/*
 * Single-method callback that reports a title change as a string.
 */
package ru.galnero.differences.fivedef;

public interface NavigationListener {
    void onTitleChanged(String source);
}
