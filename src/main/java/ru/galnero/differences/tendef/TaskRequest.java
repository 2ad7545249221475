package ru.galnero.differences.tendef;

/**
 * Marker for a queued download request.
 */
public interface TaskRequest {
}
