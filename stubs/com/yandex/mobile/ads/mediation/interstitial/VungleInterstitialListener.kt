// Stand-in for the Yandex Vungle interstitial adapter's load callback: only its Vungle callback type.
package com.yandex.mobile.ads.mediation.interstitial

import com.vungle.warren.LoadAdCallback

internal class VungleInterstitialListener : LoadAdCallback
