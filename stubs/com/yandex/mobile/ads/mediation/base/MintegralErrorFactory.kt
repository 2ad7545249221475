// Stand-in for the Yandex Mintegral adapter's error factory: turns Mintegral's message into a load error.
package com.yandex.mobile.ads.mediation.base

class MintegralErrorFactory {

    fun createFailedToLoadError(description: String) =
        MediatedAdRequestError(MediatedAdRequestError.LOAD_FAILED, description)
}
