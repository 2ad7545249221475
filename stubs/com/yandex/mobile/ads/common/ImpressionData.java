// Stand-in for the Yandex Mobile Ads SDK's ImpressionData (the app reads none of it).
package com.yandex.mobile.ads.common;

public class ImpressionData {
}
