package ru.galnero.differences.tendef;

/**
 * Receives the label of a preloaded level range.
 */
public interface SessionMarker
{
    void onResult(SizeLabel label);
}
