// Stand-in for the Yandex SDK's mediated reward: how much of what the user earned.
package com.yandex.mobile.ads.mediation.rewarded

class MediatedReward(val amount: Int, val type: String)
