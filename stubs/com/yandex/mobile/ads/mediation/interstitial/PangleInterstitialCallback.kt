// Stand-in for the Yandex Pangle interstitial adapter's load callback: only its Pangle listener type.
package com.yandex.mobile.ads.mediation.interstitial

import com.bytedance.sdk.openadsdk.TTAdNative

internal class PangleInterstitialCallback : TTAdNative.FullScreenVideoAdListener
