// Stand-in for the Pangle SDK's TTAdNative: records each load request for the host to answer.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {
    public final Context context;
    public AdSlot adSlot;
    public Object listener;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * This only records the request; Pangle would load an ad and call the listener.
     */
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        this.adSlot = adSlot;
        this.listener = listener;
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        this.adSlot = adSlot;
        this.listener = listener;
    }

    public interface FullScreenVideoAdListener {
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
