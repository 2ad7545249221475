// Stand-in for the Yandex Mobile Ads SDK's BannerAdView (the ad service can't be reached here):
// a plain empty view that takes the banner's height once an ad request is made.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * This stub fetches nothing. It only reserves the height in pixels (50 dp at density 2 gives
     * 100 px), and skips quietly with no unit id or size.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId != null && adSize != null) {
            setMinimumHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
