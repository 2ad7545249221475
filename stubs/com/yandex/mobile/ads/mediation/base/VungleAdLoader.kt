// Stand-in for the Yandex Vungle adapter's SDK initialiser: only the listener it reports the setup to.
package com.yandex.mobile.ads.mediation.base

class VungleAdLoader {

    interface VungleLoadListener {
        fun onSuccess()

        fun onError(exception: Exception)
    }
}
