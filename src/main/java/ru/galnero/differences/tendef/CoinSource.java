/*
 * Where coins come from; NONE stands for no source at all.
 */
package ru.galnero.differences.tendef;

public enum CoinSource
{
    COINS_FOR_APPS_LIST,
    INAPP_PURCHASE,
    NONE
}
