package ru.galnero.differences.tendef;

/**
 * Runs one level-range event: starts preloading the range through the manager's runner.
 */
public class EventRunnable implements Runnable {
    public final AdEventManager manager;
    public final Size size;

    public EventRunnable(AdEventManager manager, Size size) {
        this.manager = manager;
        this.size = size;
    }

    @Override
    public void run() {
        // Only hands size to the manager's notifier.
        manager.notifier.startLoading(size);
    }
}
