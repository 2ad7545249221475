// Stand-in for the Yandex SDK's mediated interstitial adapter: only the listener the SDK hands to it.
package com.yandex.mobile.ads.mediation.interstitial

import com.yandex.mobile.ads.mediation.base.MediatedAdRequestError

abstract class MediatedInterstitialAdapter {

    interface MediatedInterstitialAdapterListener {
        fun onInterstitialLoaded()

        fun onInterstitialFailedToLoad(error: MediatedAdRequestError)

        fun onInterstitialShown()

        fun onAdImpression()

        fun onInterstitialClicked()

        fun onInterstitialLeftApplication()

        fun onInterstitialDismissed()
    }
}
