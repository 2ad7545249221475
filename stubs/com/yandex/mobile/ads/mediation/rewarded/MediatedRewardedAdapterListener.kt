// Stand-in for the Yandex SDK's mediated rewarded adapter listener.
package com.yandex.mobile.ads.mediation.rewarded

import com.yandex.mobile.ads.mediation.base.MediatedAdRequestError

interface MediatedRewardedAdapterListener {
    fun onRewardedAdLoaded()

    fun onRewardedAdFailedToLoad(error: MediatedAdRequestError)

    fun onRewardedAdShown()

    fun onAdImpression()

    fun onRewardedAdClicked()

    fun onRewardedAdLeftApplication()

    fun onRewarded(reward: MediatedReward?)

    fun onRewardedAdDismissed()
}
