/*
 * Contract for menu screens that refresh after purchases and report an id.
 */
package ru.galnero.differences.tendef;

public interface MenuScreen {
    void updateUiDueToPurchases();

    int getMenuId();
}
