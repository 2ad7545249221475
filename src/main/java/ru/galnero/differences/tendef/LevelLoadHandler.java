package ru.galnero.differences.tendef;

import android.widget.TextView;

/**
 * Hands a level load to its fragment: the progress goes to the percent text, and LevelLoadTask
 * reads the rest when the load ends.
 */
public class LevelLoadHandler implements LevelLoadTask.LevelLoadListener {
    public final GameFragment fragment;
    public final boolean afterSkip;
    public final boolean restarted;
    public final TextView percentText;
    public final TextView text;

    public LevelLoadHandler(GameFragment fragment, boolean afterSkip, boolean restarted, TextView percentText, TextView text) {
        this.fragment = fragment;
        this.afterSkip = afterSkip;
        this.restarted = restarted;
        this.percentText = percentText;
        this.text = text;
    }

    public void onProgress(LevelLoadTask.LoadProgress progress) {
        // Progress that arrives after the fragment is detached is dropped, and the text view is
        // not touched.
        if (fragment.isAdded()) {
            percentText.setText(progress.progress + "%");
        }
    }
}
