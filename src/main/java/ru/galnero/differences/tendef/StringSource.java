/*
 * Provides a key, or one chosen by whether the app language applies.
 */
package ru.galnero.differences.tendef;

public interface StringSource
{
    public String getKey();

    public String getKeyFor(boolean use_app_language);
}
