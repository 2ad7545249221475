/*
 * Two cache modes, each holding a fixed camel-case string in value.
 */
package ru.galnero.differences.tendef;

public enum CacheMode
{
    WITH_PRELOAD("withPreload"),
    AUTO_CACHE("autoCache");
    
    public final String value;

    CacheMode(String str_value)
    {
        this.value = str_value;
    }
}
