package ru.galnero.differences;

import android.app.Activity;

/** Rewarded ads for the game screens: the callback runs once the reward is granted. */
public class AdLoading {

    private static final AdLoading INSTANCE = new AdLoading();

    public static AdLoading getInstance() {
        return INSTANCE;
    }

    /**
     * Only a MainActivity shows the ad. With any other activity nothing happens and the callback
     * never runs.
     */
    public void showAd(Activity activity, loadAD callback) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showAd(callback::Show);
        }
    }

    public interface loadAD {
        void Show();
    }
}
