/*
 * Once the Vungle base loader reports success, requests the ad for the placement and passes along
 * the interstitial listener that receives the load results. A failure reported by the base loader
 * becomes an interstitial load failure built from the exception.
 */
package com.yandex.mobile.ads.mediation.interstitial

import com.vungle.warren.Vungle
import com.yandex.mobile.ads.mediation.base.VungleAdLoader
import com.yandex.mobile.ads.mediation.interstitial.MediatedInterstitialAdapter.MediatedInterstitialAdapterListener

private typealias InterstitialAdapterListener = MediatedInterstitialAdapterListener

internal class VungleInterstitialLoader(
    private val placementId: String,
    private val loadCallback: VungleInterstitialListener,
    private val listener: InterstitialAdapterListener,
    private val adapter: VungleInterstitialAdapter,
) : VungleAdLoader.VungleLoadListener {

    override fun onSuccess() {
        // The ad request is made only from onSuccess, so no request is issued when the base loader
        // reports an error.
        Vungle.loadAd(placementId, loadCallback)
    }

    override fun onError(exception: Exception) {
        listener.onInterstitialFailedToLoad(adapter.errorFactory.createLoadError(exception))
    }
}
