// Stand-in for the Chartboost SDK's RewardedCallback: the callbacks of a rewarded ad.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.RewardEvent;

public interface RewardedCallback extends AdCallback {
    void onRewardEarned(RewardEvent event);
}
