/*
 * Serves as both the load listener and the interaction listener for a Pangle rewarded video. A
 * successful load hands the ad to the LoadedAdConsumer before reporting loaded, while a null ad or
 * a load error becomes a failure. Interaction callbacks forward show, click, close and verified
 * rewards. Video completion, video errors and skips are dropped.
 */
package com.yandex.mobile.ads.mediation.rewarded

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.yandex.mobile.ads.mediation.base.PangleErrorFactory

private typealias RewardedAdapterListener = MediatedRewardedAdapterListener

internal class PangleRewardedListener(
    private val adapterListener: RewardedAdapterListener,
    private val errorFactory: PangleErrorFactory,
    private val loadedAdConsumer: LoadedAdConsumer,
) : TTAdNative.RewardVideoAdListener,
    TTRewardVideoAd.RewardAdInteractionListener {

    override fun onError(errorCode: Int, message: String) {
        adapterListener.onRewardedAdFailedToLoad(errorFactory.createLoadError(errorCode, message))
    }

    override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?) {
        if (rewardVideoAd != null) {
            // The ad is passed on before the loaded event, so code reacting to that event can rely
            // on the consumer already having received it.
            loadedAdConsumer.consume(rewardVideoAd)
            adapterListener.onRewardedAdLoaded()
        } else {
            // A null ad arrives without an error code, so the factory's argument-free failure is
            // used.
            adapterListener.onRewardedAdFailedToLoad(errorFactory.createFailedToLoadError())
        }
    }

    override fun onRewardVideoCached() {
        // Ignored
    }

    override fun onAdShow() {
        adapterListener.onRewardedAdShown()
    }

    override fun onAdVideoBarClick() {
        adapterListener.onRewardedAdClicked()
        adapterListener.onRewardedAdLeftApplication()
    }

    override fun onAdClose() {
        adapterListener.onRewardedAdDismissed()
    }

    override fun onVideoComplete() {
        // Ignored
    }

    override fun onVideoError() {
        // Ignored
    }

    override fun onRewardVerify(
        verified: Boolean,
        rewardAmount: Int,
        rewardName: String,
        errorCode: Int,
        errorMsg: String
    ) {
        // Unverified rewards are dropped, and the error code and message are never read. For
        // example, a verified amount of 5 with the name "coins" is reported as a reward of 5 of
        // type "coins".
        if (verified) {
            adapterListener.onRewarded(MediatedReward(amount = rewardAmount, type = rewardName))
        }
    }

    override fun onSkippedVideo() {
        // Ignored
    }

    /**
     * Receives each non-null ad that loads, once per successful load and before the loaded event
     * is reported.
     */
    interface LoadedAdConsumer {
        fun consume(ad: TTRewardVideoAd)
    }
}
