// Stand-in for the Yandex Pangle adapter's error factory: turns Pangle's code and message into a load error.
package com.yandex.mobile.ads.mediation.base

class PangleErrorFactory {

    fun createLoadError(errorCode: Int, errorMessage: String) = MediatedAdRequestError(errorCode, errorMessage)

    fun createFailedToLoadError() = MediatedAdRequestError(MediatedAdRequestError.LOAD_FAILED, "No ad loaded")
}
