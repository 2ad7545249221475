/*
 * Holds the content URI of the errors table served by the Info provider.
 */
package ru.galnero.differences.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ErrorsColumns implements BaseColumns {

    public static final Uri ERRORS_URI = Uri.parse("content://ru.galnero.differences.provider.Info/errors");
}
