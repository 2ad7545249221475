// Stand-in for the Yandex Mobile Ads SDK's Reward (the app reads none of it).
package com.yandex.mobile.ads.rewarded;

public class Reward {
}
