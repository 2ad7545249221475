/*
 * Maps Tapjoy placement events onto the interstitial adapter listener. A load passes through two
 * stages. First, onRequestSuccess fails the load only when the placement has no content. Then
 * onContentReady reports the load as complete only when the content is ready, and otherwise fails
 * it. A request failure fails the load with the Tapjoy error message. Shown, dismissed and click
 * events are forwarded directly, while purchase and reward requests are dropped.
 */
package com.yandex.mobile.ads.mediation.interstitial

import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.yandex.mobile.ads.mediation.base.TapjoyErrorFactory
import com.yandex.mobile.ads.mediation.interstitial.MediatedInterstitialAdapter.MediatedInterstitialAdapterListener

internal class TapjoyInterstitialListener(
    private val adapterListener: MediatedInterstitialAdapterListener,
    private val errorFactory: TapjoyErrorFactory
) : TJPlacementListener {

    override fun onRequestSuccess(placement: TJPlacement) {
        // A successful request with content available reports nothing here, and the outcome waits
        // for onContentReady.
        if (!placement.isContentAvailable) {
            adapterListener.onInterstitialFailedToLoad(errorFactory.createFailedToLoadError())
        }
    }

    override fun onContentReady(placement: TJPlacement) {
        if (placement.isContentReady) {
            adapterListener.onInterstitialLoaded()
        } else {
            // Unlike the no-content failure above, this failure gives the factory an explicit
            // message.
            adapterListener.onInterstitialFailedToLoad(errorFactory.createFailedToLoadError("Failed to load ad"))
        }
    }

    override fun onContentShow(placement: TJPlacement?) {
        adapterListener.onInterstitialShown()
    }

    override fun onContentDismiss(placement: TJPlacement?) {
        adapterListener.onInterstitialDismissed()
    }

    override fun onPurchaseRequest(
        placement: TJPlacement?,
        actionRequest: TJActionRequest?,
        productId: String?
    ) {
        // Ignored
    }

    override fun onRewardRequest(
        placement: TJPlacement,
        actionRequest: TJActionRequest,
        itemId: String,
        quantity: Int
    ) {
        // Ignored
    }

    override fun onClick(placement: TJPlacement?) {
        adapterListener.onInterstitialClicked()
        // A click is forwarded as a click followed by leaving the application.
        adapterListener.onInterstitialLeftApplication()
    }

    override fun onRequestFailure(placement: TJPlacement, error: TJError) {
        adapterListener.onInterstitialFailedToLoad(errorFactory.createFailedToLoadError(error.message))
    }
}
