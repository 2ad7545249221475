/*
 * Adapts Mintegral reward video callbacks to the rewarded adapter listener. Readiness is signalled
 * by onVideoLoadSuccess, not onLoadSuccess, and a failed video load becomes a failure with a
 * fallback message. When the ad closes after a completed view, the reward is reported before the
 * dismissal, so the listener sees onRewarded first. Show failures, video completion and the end
 * card are dropped.
 */
package com.yandex.mobile.ads.mediation.rewarded

import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.yandex.mobile.ads.mediation.base.MintegralErrorFactory

internal class MintegralRewardedListener(
    private val adapterListener: MediatedRewardedAdapterListener,
    private val errorFactory: MintegralErrorFactory,
) : RewardVideoListener {

    override fun onAdShow(ids: MBridgeIds?) {
        adapterListener.onRewardedAdShown()
        adapterListener.onAdImpression()
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        // A null rewardInfo counts as not completed, so in that case onRewarded is not called at
        // all.
        val isViewCompleted = rewardInfo?.isCompleteView == true
        if (isViewCompleted) {
            // A reward is built only when the amount parses as an Int and a name is present. For
            // example, "10" with the name "coins" gives amount 10 and type "coins". An amount of
            // "ten" or a null name gives null, and onRewarded is still called with that null.
            val reward = rewardInfo?.rewardAmount
                ?.toIntOrNull()
                ?.let { amount ->
                    MediatedReward(
                        amount = amount,
                        type = rewardInfo.rewardName ?: return@let null
                    )
                }
            adapterListener.onRewarded(reward)
        }
        // Dismissal is reported on every close, whether or not a reward was sent.
        adapterListener.onRewardedAdDismissed()
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {
        // Ignored
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        adapterListener.onRewardedAdLoaded()
    }

    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, errorMessage: String?) {
        adapterListener.onRewardedAdFailedToLoad(
            errorFactory.createFailedToLoadError(errorMessage ?: "Failed to load ad")
        )
    }

    override fun onShowFail(ids: MBridgeIds?, errorMessage: String?) {
        // Ignored
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        adapterListener.onRewardedAdClicked()
        adapterListener.onRewardedAdLeftApplication()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
        // Ignored
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
        // Ignored
    }
}
