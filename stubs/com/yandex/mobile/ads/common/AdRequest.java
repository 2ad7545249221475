// Stand-in for the Yandex Mobile Ads SDK's AdRequest (the ad service can't be reached here).
package com.yandex.mobile.ads.common;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
