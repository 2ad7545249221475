// Stand-in for the Yandex Vungle interstitial adapter: only the error factory its loader reads.
package com.yandex.mobile.ads.mediation.interstitial

import com.yandex.mobile.ads.mediation.base.VungleErrorFactory

internal class VungleInterstitialAdapter {
    val errorFactory = VungleErrorFactory()
}
