/*
 * Checks that the Pangle and Vungle loaders ask their SDK for an ad with the arguments they were
 * built with, and that an SDK setup error becomes a load failure on the host. Robolectric supplies
 * the application context, which the Pangle loaders must pass on. The SDK entry points keep each
 * native and each placement they were given, so the test reads the last one.
 */
package com.yandex.mobile.ads.mediation

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.vungle.warren.Vungle
import com.yandex.mobile.ads.mediation.base.PangleErrorFactory
import com.yandex.mobile.ads.mediation.interstitial.PangleInterstitialAdapter
import com.yandex.mobile.ads.mediation.interstitial.PangleInterstitialCallback
import com.yandex.mobile.ads.mediation.interstitial.PangleInterstitialLoader
import com.yandex.mobile.ads.mediation.interstitial.VungleInterstitialAdapter
import com.yandex.mobile.ads.mediation.interstitial.VungleInterstitialListener
import com.yandex.mobile.ads.mediation.interstitial.VungleInterstitialLoader
import com.yandex.mobile.ads.mediation.rewarded.PangleRewardedAdapter
import com.yandex.mobile.ads.mediation.rewarded.PangleRewardedListener
import com.yandex.mobile.ads.mediation.rewarded.PangleRewardedLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Once the network SDK is set up the loaders ask it for an ad; a failed setup is a failed load. */
@RunWith(RobolectricTestRunner::class)
class MediationLoadersTest {
    private val host = RecordingListener()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pangleLoadersRequestTheirSlotWithTheLoaderContext() {
        val callback = PangleInterstitialCallback()
        // The code id and bid given here must reach the slot, and the callback given here must be
        // the native's listener.
        val interstitial = PangleInterstitialLoader(context, "code-1", "bid-1", callback, host, PangleInterstitialAdapter())
        interstitial.load()
        val adNative = TTAdSdk.getAdManager().adNatives.last()
        assertSame(context, adNative.context)
        assertEquals("code-1 bid-1", "${adNative.adSlot.codeId} ${adNative.adSlot.bid}")
        assertSame(callback, adNative.listener)

        // The rewarded loader takes a PangleRewardedListener as its callback. Its consumer does
        // nothing because nothing here delivers an ad.
        val rewardedCallback = PangleRewardedListener(host, PangleErrorFactory(), object : PangleRewardedListener.LoadedAdConsumer {
            override fun consume(ad: com.bytedance.sdk.openadsdk.TTRewardVideoAd) = Unit
        })
        val rewarded = PangleRewardedLoader(context, "code-2", "bid-2", rewardedCallback, host, PangleRewardedAdapter())
        rewarded.load()
        assertSame(rewardedCallback, TTAdSdk.getAdManager().adNatives.last().listener)
        assertEquals("code-2", TTAdSdk.getAdManager().adNatives.last().adSlot.codeId)

        // Both loaders report a setup error with the SDK's own code and message.
        interstitial.onError(2, "init")
        rewarded.onError(40000, "bad app id")
        assertEquals(listOf("failed 2 init", "failed 40000 bad app id"), host.take())
    }

    @Test
    fun vungleLoaderLoadsThePlacementOnceVungleIsUp() {
        val callback = VungleInterstitialListener()
        val loader = VungleInterstitialLoader("placement-1", callback, host, VungleInterstitialAdapter())
        // A successful Vungle setup loads the placement with the given callback but tells the host
        // nothing yet.
        loader.onSuccess()
        assertEquals("placement-1", Vungle.placementIds.last())
        assertSame(callback, Vungle.callbacks.last())
        assertEquals(emptyList<String>(), host.take())

        // A setup error fails with code 1 and the exception's string form, which is its class name
        // and message.
        loader.onError(IllegalStateException("not initialised"))
        assertEquals(listOf("failed 1 java.lang.IllegalStateException: not initialised"), host.take())
    }
}
