// Stand-in for the Chartboost SDK's InterstitialCallback: the callbacks of an interstitial.
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends AdCallback {
}
