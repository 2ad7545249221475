/*
 * Marker interface with no methods; it types DownloadManager's listener field.
 */
package ru.galnero.differences.tendef;

public interface Callback {
}
