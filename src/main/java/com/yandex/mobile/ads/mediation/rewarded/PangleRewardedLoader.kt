/*
 * Starts a Pangle reward video load when the base loader calls load() and routes the results to
 * the given PangleRewardedListener. The base loader's error callback is turned into a rewarded
 * load failure.
 */
package com.yandex.mobile.ads.mediation.rewarded

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.yandex.mobile.ads.mediation.base.MediatedAdLoader

private typealias RewardedLoaderListener = MediatedRewardedAdapterListener

internal class PangleRewardedLoader(
    private val context: Context,
    private val codeId: String,
    private val bid: String,
    private val callback: PangleRewardedListener,
    private val listener: RewardedLoaderListener,
    private val adapter: PangleRewardedAdapter,
) : MediatedAdLoader.LoadCallback {

    override fun onError(errorCode: Int, errorMessage: String) {
        // The error code and message pass unchanged to the adapter's error factory.
        listener.onRewardedAdFailedToLoad(adapter.errorFactory.createLoadError(errorCode, errorMessage))
    }

    override fun load() {
        // A new slot is built on each load from the code id and bid given at construction.
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .withBid(bid)
            .build()
        TTAdSdk.getAdManager().createAdNative(context)
            .loadRewardVideoAd(adSlot, callback)
    }
}
