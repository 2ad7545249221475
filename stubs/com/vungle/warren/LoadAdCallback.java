// Stand-in for the Vungle SDK's LoadAdCallback: only the type Vungle.loadAd takes.
package com.vungle.warren;

/**
 * Empty in this stub; Vungle's LoadAdCallback declares onAdLoad and onError.
 */
public interface LoadAdCallback {
}
