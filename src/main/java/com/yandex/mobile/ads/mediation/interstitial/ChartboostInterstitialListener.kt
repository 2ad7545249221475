/*
 * Translates Chartboost interstitial callbacks into calls on the mediation adapter listener.
 * Callbacks that carry an optional error are forwarded only when that error is null. The load
 * callback is the exception: a non-null CacheError is turned by the error factory into a load
 * failure. No state is kept between callbacks, so events reach the listener in the order
 * Chartboost delivers them.
 */
package com.yandex.mobile.ads.mediation.interstitial

import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.yandex.mobile.ads.mediation.base.ChartboostErrorFactory
import com.yandex.mobile.ads.mediation.interstitial.MediatedInterstitialAdapter.MediatedInterstitialAdapterListener

internal class ChartboostInterstitialListener(
    private val adapterListener: MediatedInterstitialAdapterListener,
    private val errorFactory: ChartboostErrorFactory
) : InterstitialCallback {

    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        // A failed click is not reported to the adapter listener
        if (error == null) {
            // A successful click is reported twice over, first as a click and then as leaving the
            // application.
            adapterListener.onInterstitialClicked()
            adapterListener.onInterstitialLeftApplication()
        }
    }

    override fun onAdDismiss(event: DismissEvent) {
        adapterListener.onInterstitialDismissed()
    }

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        if (error != null) {
            // The CacheError is handed whole to the factory, which builds the failure passed to
            // the listener.
            adapterListener.onInterstitialFailedToLoad(errorFactory.createLoadError(error))
        } else {
            adapterListener.onInterstitialLoaded()
        }
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
        // Ignored
    }

    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        // A failed show is not reported to the adapter listener
        if (error == null) {
            adapterListener.onInterstitialShown()
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        // Impressions come from their own callback, separate from onAdShown, so a show without a
        // recorded impression produces only the shown event.
        adapterListener.onAdImpression()
    }
}
