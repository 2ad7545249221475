// Stand-in for the Yandex Chartboost adapter's error factory: turns a Chartboost cache error into a load error.
package com.yandex.mobile.ads.mediation.base

import com.chartboost.sdk.events.CacheError

class ChartboostErrorFactory {

    fun createLoadError(error: CacheError) =
        MediatedAdRequestError(MediatedAdRequestError.LOAD_FAILED, error.toString())
}
