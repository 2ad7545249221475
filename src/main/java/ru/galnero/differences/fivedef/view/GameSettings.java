/*
 * Keeps game preferences in the activity's private preferences: switches for sound, music and
 * vibration, a completion counter and an ad flag. It also puts a banner into the current screen's
 * ad container. incrementCompletions updates the counter and triggers callbacks that the caller
 * supplies.
 */
package ru.galnero.differences.fivedef.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import ru.galnero.differences.R;

public class GameSettings {
    
    public GameSettings(Activity activity)
    {
        // getPreferences uses a file private to this activity, so other activities see separate
        // values.
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        this.activity = activity;
    }

    public Activity activity;

    /**
     * Loads a banner into the shown screen's ad container, unless it already holds one.
     */
    public void loadAd()
    {
        FrameLayout container = activity.findViewById(R.id.ad_container);
        // Returning when the container already has a child keeps repeated calls from stacking
        // banners; a screen without the container gets none.
        if (container == null || container.getChildCount() > 0)
            return;
        BannerAdView banner = new BannerAdView(activity);
        banner.setAdUnitId("R-M-2130998-2");
        // The width is passed in dp: 1080 pixels at density 2.75 gives 392.
        banner.setAdSize(AdSize.stickySize((int) (activity.getResources().getDisplayMetrics().widthPixels
                / activity.getResources().getDisplayMetrics().density)));
        container.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    public void incrementCompletions(Runnable rateDialogFunc, Runnable adFunc)
    {
        // Read, increment and write back; apply writes to disk asynchronously, but this prefs
        // object sees the new count at once.
        int compNum = prefs.getInt("comp_num", 0) + 1;
        prefs.edit().putInt("comp_num", compNum).apply();

        int completionsToFirstAd = 2;
    
        // The ad flag is set once, on the second completion, and is never cleared here.
        if (compNum == completionsToFirstAd && !isAdEnabled()) {
            prefs.edit().putBoolean("ad_e", true).apply();
        }
    
        // The rate dialog runs only on exactly the twentieth completion.
        if (compNum == 20) {
            rateDialogFunc.run();
        }

        // The count is at least 1 after the increment, so this runs on every completion unless
        // the stored int has overflowed.
        if (compNum > 0)
            adFunc.run();
    }

    public SharedPreferences prefs;

    public boolean hasCompletions()
    {
        int minutesToFirstRate = Integer.parseInt("0");

        return prefs.getInt("comp_num", 0) >= minutesToFirstRate;
    }

    public long getLastOfferTime()
    {
        return prefs.getLong("last_offer_time", -1);
    }

    /**
     * All three switches default to false, so music, sound and vibration stay off until a value is
     * stored.
     */
    public boolean hasMusic()
    {
        return prefs.getBoolean("has_music", false);
    }

    public boolean hasSound()
    {
        return prefs.getBoolean("has_sound", false);
    }

    public boolean hasVibrate()
    {
        return prefs.getBoolean("has_vibrate", false);
    }

    public boolean isAdEnabled()
    {
        return prefs.getBoolean("ad_e", false);
    }
}
