/*
 * Translates Chartboost rewarded callbacks to the rewarded adapter listener, with the same mapping
 * as interstitials. Clicks, shows and loads are forwarded only when their optional error is null,
 * and a load error becomes a failure through the error factory. Earning a reward is reported with
 * no amount or type. Nothing is stored, so events reach the listener in the order Chartboost
 * delivers them.
 */
package com.yandex.mobile.ads.mediation.rewarded

import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.yandex.mobile.ads.mediation.base.ChartboostErrorFactory

internal class ChartboostRewardedListener(
    private val adapterListener: MediatedRewardedAdapterListener,
    private val errorFactory: ChartboostErrorFactory
) : RewardedCallback {

    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        // A failed click is not reported to the adapter listener
        if (error == null) {
            // A successful click is reported both as a click and as leaving the application.
            adapterListener.onRewardedAdClicked()
            adapterListener.onRewardedAdLeftApplication()
        }
    }

    override fun onAdDismiss(event: DismissEvent) {
        adapterListener.onRewardedAdDismissed()
    }

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        if (error != null) {
            // The CacheError is handed to the factory to build the load failure.
            adapterListener.onRewardedAdFailedToLoad(errorFactory.createLoadError(error))
        } else {
            adapterListener.onRewardedAdLoaded()
        }
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
        // Ignored
    }

    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        // A failed show is not reported to the adapter listener
        if (error == null) {
            adapterListener.onRewardedAdShown()
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        adapterListener.onAdImpression()
    }

    override fun onRewardEarned(event: RewardEvent) {
        // The RewardEvent is not read, and null tells the listener that no reward amount or type
        // is known.
        adapterListener.onRewarded(null)
    }

}
