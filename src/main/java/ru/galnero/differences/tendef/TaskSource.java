package ru.galnero.differences.tendef;

/**
 * The work of a {@link BaseTask}, run in the background; its result goes to the task's callback.
 */
public interface TaskSource<T> {
    /**
     * This runs in the background, so it must not touch views.
     */
    T call();
}
