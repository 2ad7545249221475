/*
 * Starts a Pangle full-screen video load when the base loader calls load(), and turns the base
 * loader's error callback into an interstitial load failure. Load results go to the callback
 * passed in, not to this class.
 */
package com.yandex.mobile.ads.mediation.interstitial

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.yandex.mobile.ads.mediation.base.MediatedAdLoader
import com.yandex.mobile.ads.mediation.interstitial.MediatedInterstitialAdapter.MediatedInterstitialAdapterListener

internal class PangleInterstitialLoader(
    private val context: Context,
    private val codeId: String,
    private val bid: String,
    private val callback: PangleInterstitialCallback,
    private val listener: MediatedInterstitialAdapterListener,
    private val adapter: PangleInterstitialAdapter,
) : MediatedAdLoader.LoadCallback {

    override fun load() {
        // A new slot is built on each load call from the code id and bid captured at construction.
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .withBid(bid)
            .build()

        TTAdSdk.getAdManager().createAdNative(context)
            .loadFullScreenVideoAd(adSlot, callback)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        // The error factory is read from the adapter at the moment of failure, and the code and
        // message are passed through unchanged.
        listener.onInterstitialFailedToLoad(adapter.errorFactory.createLoadError(errorCode, errorMessage))
    }
}
