// Stand-in for the Yandex Pangle adapter's SDK loader: only the callback it hands the outcome of setup to.
package com.yandex.mobile.ads.mediation.base

class MediatedAdLoader {

    interface LoadCallback {
        fun load()

        fun onError(errorCode: Int, errorMessage: String)
    }
}
