/*
 * Calls each listener's network-side callbacks directly, in an order the network might use, and
 * checks what reaches a RecordingListener. Each test compares host.take() after a batch of calls,
 * so an assertion sees only the events since the previous one. A failure reads as "failed", its
 * code and its description, which shows both the code a listener picks and the fallback text it
 * uses when the network gives none.
 */
package com.yandex.mobile.ads.mediation

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.mbridge.msdk.out.RewardInfo
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.yandex.mobile.ads.mediation.base.ChartboostErrorFactory
import com.yandex.mobile.ads.mediation.base.MintegralErrorFactory
import com.yandex.mobile.ads.mediation.base.PangleErrorFactory
import com.yandex.mobile.ads.mediation.base.TapjoyErrorFactory
import com.yandex.mobile.ads.mediation.interstitial.ChartboostInterstitialListener
import com.yandex.mobile.ads.mediation.interstitial.MintegralInterstitialListener
import com.yandex.mobile.ads.mediation.interstitial.TapjoyInterstitialListener
import com.yandex.mobile.ads.mediation.rewarded.ChartboostRewardedListener
import com.yandex.mobile.ads.mediation.rewarded.MintegralRewardedListener
import com.yandex.mobile.ads.mediation.rewarded.PangleRewardedListener
import org.junit.Assert.assertEquals
import org.junit.Test

/** Each network's callbacks, as that network's SDK makes them, reach the SDK's listener translated. */
class MediationListenersTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test starts with an empty
     * recorder.
     */
    private val host = RecordingListener()

    @Test
    fun mintegralInterstitialReportsLoadShowClickAndClose() {
        val listener = MintegralInterstitialListener(host, MintegralErrorFactory())
        // The two load callbacks yield one "loaded" between them, and the failed show after them
        // is not reported.
        listener.onLoadSuccess(null)
        listener.onVideoLoadSuccess(null)
        // A show becomes "shown" then "impression", and a click becomes "clicked" then "left".
        listener.onAdShow(null)
        listener.onShowFail(null, "busy")
        listener.onVideoAdClicked(null)
        listener.onAdClose(null, null)
        // With no message from the network, the failure gets code 1 and the factory's text "Failed
        // to load ad".
        listener.onVideoLoadFail(null, null)
        assertEquals(
            listOf("loaded", "shown", "impression", "clicked", "left", "dismissed", "failed 1 Failed to load ad"),
            host.take()
        )
    }

    @Test
    fun mintegralRewardIsGivenOnlyForACompleteView() {
        val listener = MintegralRewardedListener(host, MintegralErrorFactory())
        // A complete view with a numeric amount rewards 10 coins, and the reward comes before
        // "dismissed".
        listener.onAdClose(null, RewardInfo(true, "10", "coins"))
        assertEquals(listOf("rewarded 10 coins", "dismissed"), host.take())
        // A non-numeric amount or a missing type still rewards, but with no reward details.
        listener.onAdClose(null, RewardInfo(true, "ten", "coins"))
        listener.onAdClose(null, RewardInfo(true, "10", null))
        assertEquals(listOf("rewarded null null", "dismissed", "rewarded null null", "dismissed"), host.take())
        // An incomplete view, or no RewardInfo at all, only dismisses.
        listener.onAdClose(null, RewardInfo(false, "10", "coins"))
        listener.onAdClose(null, null)
        assertEquals(listOf("dismissed", "dismissed"), host.take())
        listener.onVideoLoadFail(null, "timeout")
        assertEquals(listOf("failed 1 timeout"), host.take())
    }

    @Test
    fun tapjoyLoadsInTwoStagesAndReportsEachFailure() {
        val listener = TapjoyInterstitialListener(host, TapjoyErrorFactory())
        // A successful request with only the first flag set reports nothing. The load is reported
        // when content ready arrives with both flags set.
        listener.onRequestSuccess(TJPlacement(true, false))
        assertEquals(emptyList<String>(), host.take())
        listener.onContentReady(TJPlacement(true, true))
        listener.onContentShow(null)
        listener.onClick(null)
        listener.onContentDismiss(null)
        assertEquals(listOf("loaded", "shown", "clicked", "left", "dismissed"), host.take())
        // Each failure has code 1. A request with neither flag set gives "No content available",
        // and content ready without the second flag gives "Failed to load ad". A request failure
        // passes on the TJError's message.
        listener.onRequestSuccess(TJPlacement(false, false))
        listener.onContentReady(TJPlacement(true, false))
        listener.onRequestFailure(TJPlacement(false, false), TJError("offline"))
        assertEquals(
            listOf("failed 1 No content available", "failed 1 Failed to load ad", "failed 1 offline"),
            host.take()
        )
    }

    @Test
    fun chartboostForwardsOnlyWhatSucceeded() {
        val listener = ChartboostInterstitialListener(host, ChartboostErrorFactory())
        listener.onAdLoaded(CacheEvent(), null)
        // A show request adds nothing, and a show or a click is reported only when its error is
        // null.
        listener.onAdRequestedToShow(ShowEvent())
        listener.onAdShown(ShowEvent(), null)
        listener.onImpressionRecorded(ImpressionEvent())
        listener.onAdClicked(ClickEvent(), null)
        listener.onAdShown(ShowEvent(), ShowError())
        listener.onAdClicked(ClickEvent(), ClickError())
        listener.onAdDismiss(DismissEvent())
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "left", "dismissed"), host.take())
        // The description is the cache error's string form, so the expected text is built from the
        // same instance.
        val error = CacheError()
        listener.onAdLoaded(CacheEvent(), error)
        assertEquals(listOf("failed 1 $error"), host.take())
    }

    @Test
    fun chartboostRewardedReportsTheRewardWithoutDetails() {
        val listener = ChartboostRewardedListener(host, ChartboostErrorFactory())
        listener.onAdShown(ShowEvent(), null)
        // The reward event yields a reward with neither an amount nor a type.
        listener.onRewardEarned(RewardEvent())
        listener.onAdDismiss(DismissEvent())
        val error = CacheError()
        listener.onAdLoaded(CacheEvent(), error)
        assertEquals(listOf("shown", "rewarded null null", "dismissed", "failed 1 $error"), host.take())
    }

    @Test
    fun pangleRewardedHandsTheAdOverBeforeReportingItLoaded() {
        val ad = object : TTRewardVideoAd {}
        val consumer = object : PangleRewardedListener.LoadedAdConsumer {
            override fun consume(ad: TTRewardVideoAd) { host.events += "consumed $ad" }
        }
        val listener = PangleRewardedListener(host, PangleErrorFactory(), consumer)
        // The ad goes to the consumer before the host hears "loaded", and the load and cache
        // callbacks together report the load once.
        listener.onRewardVideoAdLoad(ad)
        listener.onRewardVideoCached()
        listener.onAdShow()
        listener.onAdVideoBarClick()
        listener.onRewardVerify(true, 5, "gem", 0, "")
        // An unverified reward adds nothing.
        listener.onRewardVerify(false, 5, "gem", 7, "not verified")
        listener.onAdClose()
        assertEquals(
            listOf("consumed $ad", "loaded", "shown", "clicked", "left", "rewarded 5 gem", "dismissed"),
            host.take()
        )
        // A load without an ad fails with code 1 and "No ad loaded". onError keeps the network's
        // own code and message.
        listener.onRewardVideoAdLoad(null)
        listener.onError(3, "no fill")
        assertEquals(listOf("failed 1 No ad loaded", "failed 3 no fill"), host.take())
    }
}
