// Stand-in for the Yandex Vungle adapter's error factory: turns a Vungle setup exception into a load error.
package com.yandex.mobile.ads.mediation.base

class VungleErrorFactory {

    fun createLoadError(exception: Exception) =
        MediatedAdRequestError(MediatedAdRequestError.LOAD_FAILED, exception.toString())
}
