// Stand-in for the Yandex Mobile Ads SDK 5.x RewardedAdEventListener: the nine callbacks the app implements.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface RewardedAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdShown();

    void onAdDismissed();

    void onReturnedToApplication();

    void onLeftApplication();

    void onRewarded(Reward reward);

    void onAdClicked();

    void onImpression(ImpressionData impressionData);
}
