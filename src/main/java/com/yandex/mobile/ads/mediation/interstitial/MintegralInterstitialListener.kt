/*
 * Adapts Mintegral interstitial video callbacks to the mediation adapter listener without keeping
 * any state. Readiness is reported from onVideoLoadSuccess rather than onLoadSuccess, so the ad is
 * signalled loaded only once its video has loaded. Show failures, video completion, the end card
 * and the reward-bearing close are dropped, which leaves onAdClose as the only dismissal path.
 */
package com.yandex.mobile.ads.mediation.interstitial

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.yandex.mobile.ads.mediation.base.MintegralErrorFactory
import com.yandex.mobile.ads.mediation.interstitial.MediatedInterstitialAdapter.MediatedInterstitialAdapterListener

internal class MintegralInterstitialListener(
    private val adapterListener: MediatedInterstitialAdapterListener,
    private val errorFactory: MintegralErrorFactory
) : InterstitialVideoListener {

    override fun onAdShow(ids: MBridgeIds?) {
        // Showing and the impression are reported from this one callback, with shown first.
        adapterListener.onInterstitialShown()
        adapterListener.onAdImpression()
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        adapterListener.onInterstitialDismissed()
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {
        // Ignored
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        adapterListener.onInterstitialLoaded()
    }

    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, errorMessage: String?) {
        // A null error message falls back to a fixed text, so the factory always receives a
        // non-null string.
        adapterListener.onInterstitialFailedToLoad(
            errorFactory.createFailedToLoadError(errorMessage ?: "Failed to load ad")
        )
    }

    override fun onAdCloseWithIVReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        // Ignored
    }

    override fun onShowFail(ids: MBridgeIds?, errorMessage: String?) {
        // Ignored
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        // A click is also reported as leaving the application, in that order.
        adapterListener.onInterstitialClicked()
        adapterListener.onInterstitialLeftApplication()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
        // Ignored
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
        // Ignored
    }
}
