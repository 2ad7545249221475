/*
 * Forwards name resolution for any reference object to the shared Apps singleton, holding a
 * context for the LanguageFilter role.
 */
package ru.galnero.differences.tendef;

import android.content.Context;

import ru.galnero.differences.Apps;

public class AppNameResolver implements LanguageFilter {

    public String cachedName = null;
    public Context context;

    public AppNameResolver(Context context) {
        this.context = context;
    }

    public String resolveName(Object reference) {
        return Apps.getInstance().resolveName(reference);
    }

}
