// Stand-in for the Yandex Pangle rewarded adapter: only the error factory its loader reads.
package com.yandex.mobile.ads.mediation.rewarded

import com.yandex.mobile.ads.mediation.base.PangleErrorFactory

internal class PangleRewardedAdapter {
    val errorFactory = PangleErrorFactory()
}
