package ru.galnero.differences;

import androidx.work.Constraints;
import androidx.work.NetworkType;

/**
 * Constraints of the periodic sync (FeedUpdateWorker).
 */
public class AutoUpdateManager {

    /**
     * Wi-Fi only asks for an unmetered network, otherwise any connection will do.
     */
    public static Constraints getConstraints(boolean wifiOnly) {
        // With Wi-Fi only, any metered connection, Wi-Fi or not, keeps the work waiting.
        return new Constraints.Builder()
                .setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.CONNECTED)
                .build();
    }
}
