// Stand-in for the Yandex Mobile Ads SDK 5.x RewardedAd (the ad service can't be reached here):
// loading succeeds on the main thread, and showing it plays through at once: shown, impression,
// reward, dismissed, so the app's reward path runs.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private RewardedAdEventListener listener;
    private boolean loaded;

    public RewardedAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // In this stub, loading always succeeds once an ad unit id is set. A listener missing when
        // the post runs drops the result.
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId == null) {
                listener.onAdFailedToLoad(new AdRequestError(2, "Ad unit id is not set"));
                return;
            }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This stub plays shown, impression, reward and dismissed synchronously, with nothing on
     * screen.
     */
    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        listener.onAdShown();
        listener.onImpression(new ImpressionData());
        listener.onRewarded(new Reward());
        listener.onAdDismissed();
    }
}
