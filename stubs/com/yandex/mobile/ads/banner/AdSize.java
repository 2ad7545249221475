// Stand-in for the Yandex Mobile Ads SDK's banner AdSize: a sticky banner as wide as asked (dp).
package com.yandex.mobile.ads.banner;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize stickySize(int width) {
        // This stub fixes the height at 50 dp; Yandex picks a sticky banner's height from the
        // device.
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
