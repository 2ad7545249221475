// Stand-in for the Pangle SDK's TTAdManager: keeps each ad native it creates, in order.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    public final List<TTAdNative> adNatives = new ArrayList<>();

    public TTAdNative createAdNative(Context context) {
        TTAdNative adNative = new TTAdNative(context);
        adNatives.add(adNative);
        return adNative;
    }
}
