// Stand-in for the Vungle SDK's Vungle: loadAd records each request, in order, for the host to answer.
package com.vungle.warren;

import java.util.ArrayList;
import java.util.List;

public final class Vungle {
    public static final List<String> placementIds = new ArrayList<>();
    public static final List<LoadAdCallback> callbacks = new ArrayList<>();

    private Vungle() {
    }

    /**
     * This stub never calls back; Vungle would load the ad and call the callback.
     */
    public static void loadAd(String placementId, LoadAdCallback callback) {
        placementIds.add(placementId);
        callbacks.add(callback);
    }
}
