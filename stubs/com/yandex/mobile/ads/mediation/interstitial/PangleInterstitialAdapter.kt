// Stand-in for the Yandex Pangle interstitial adapter: only the error factory its loader reads.
package com.yandex.mobile.ads.mediation.interstitial

import com.yandex.mobile.ads.mediation.base.PangleErrorFactory

internal class PangleInterstitialAdapter {
    val errorFactory = PangleErrorFactory()
}
