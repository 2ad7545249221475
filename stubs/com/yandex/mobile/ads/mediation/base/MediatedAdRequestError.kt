// Stand-in for the Yandex SDK's mediated ad request error: the code and text of a failed load.
package com.yandex.mobile.ads.mediation.base

class MediatedAdRequestError(val code: Int, val description: String) {

    companion object {
        /** The code for a failed load that the network gave no code for. */
        const val LOAD_FAILED = 1
    }
}
