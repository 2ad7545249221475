/*
 * Builds error messages by appending a URI's string form to a prefix.
 */
package ru.galnero.differences.provider;

import android.net.Uri;

public final class UriMessages {

    public static String concatWithUri(String prefix, Uri uri) {
        return prefix + uri;
    }
}
