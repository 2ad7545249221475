// Stand-in for the Yandex Tapjoy adapter's error factory: turns Tapjoy's message, if any, into a load error.
package com.yandex.mobile.ads.mediation.base

class TapjoyErrorFactory {

    fun createFailedToLoadError(description: String? = null) =
        MediatedAdRequestError(MediatedAdRequestError.LOAD_FAILED, description ?: "No content available")
}
