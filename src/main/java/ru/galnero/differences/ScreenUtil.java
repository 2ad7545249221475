package ru.galnero.differences;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measurements. The width is in dp, the unit the sticky banner size takes.
 */
public final class ScreenUtil {

    public static final ScreenUtil INSTANCE = new ScreenUtil();

    private ScreenUtil() {
    }

    public int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px at density 2.75 gives 392.7, rounded to 393 dp.
        return Math.round(metrics.widthPixels / metrics.density);
    }
}
