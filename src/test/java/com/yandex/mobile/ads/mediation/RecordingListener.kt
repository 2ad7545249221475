/*
 * Writes down each event an interstitial or rewarded adapter forwards to the host, as a short word
 * in one list, so tests can compare a whole sequence at once. Both ad kinds use the same words,
 * and failures read as "failed", then the code, then the description.
 */
package com.yandex.mobile.ads.mediation

import com.yandex.mobile.ads.mediation.base.MediatedAdRequestError
import com.yandex.mobile.ads.mediation.interstitial.MediatedInterstitialAdapter.MediatedInterstitialAdapterListener
import com.yandex.mobile.ads.mediation.rewarded.MediatedReward
import com.yandex.mobile.ads.mediation.rewarded.MediatedRewardedAdapterListener

/** The SDK's mediation layer, as the adapters see it: it writes down each event it is told of. */
class RecordingListener : MediatedInterstitialAdapterListener, MediatedRewardedAdapterListener {
    /**
     * Public so that a test can add its own entries, such as a consumer's, in order with the
     * host's.
     */
    val events = mutableListOf<String>()

    /** Returns the events recorded since the last call, and forgets them. */
    fun take(): List<String> = events.toList().also { events.clear() }

    /**
     * Shared by both failure callbacks, so interstitial and rewarded failures look alike.
     */
    private fun failed(error: MediatedAdRequestError) {
        events += "failed ${error.code} ${error.description}"
    }

    override fun onInterstitialLoaded() { events += "loaded" }
    override fun onInterstitialFailedToLoad(error: MediatedAdRequestError) = failed(error)
    override fun onInterstitialShown() { events += "shown" }
    override fun onInterstitialClicked() { events += "clicked" }
    override fun onInterstitialLeftApplication() { events += "left" }
    override fun onInterstitialDismissed() { events += "dismissed" }
    override fun onAdImpression() { events += "impression" }
    override fun onRewardedAdLoaded() { events += "loaded" }
    override fun onRewardedAdFailedToLoad(error: MediatedAdRequestError) = failed(error)
    override fun onRewardedAdShown() { events += "shown" }
    override fun onRewardedAdClicked() { events += "clicked" }
    override fun onRewardedAdLeftApplication() { events += "left" }
    override fun onRewardedAdDismissed() { events += "dismissed" }
    /**
     * A null reward, or one with null fields, prints as "rewarded null null".
     */
    override fun onRewarded(reward: MediatedReward?) { events += "rewarded ${reward?.amount} ${reward?.type}" }
}
