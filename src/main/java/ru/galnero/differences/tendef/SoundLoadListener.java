/*
 * SoundPool calls back once per sample; its id is matched against the fragment's four stored sound
 * ids, and the matching loaded flag on the fragment is set, while an id matching none is ignored.
 */
package ru.galnero.differences.tendef;

import android.media.SoundPool;

/**
 * Marks each of the fragment's sounds as ready to play once SoundPool has loaded it.
 */
public class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final GameFragment fragment;

    public SoundLoadListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A non-zero status means the load failed, so that sound's flag stays false.
        if (status != 0) {
            return;
        }
        if (sampleId == fragment.soundIDWrong) {
            fragment.loadedWrong = true;
        } else if (sampleId == fragment.soundIDFound) {
            fragment.loadedFound = true;
        } else if (sampleId == fragment.soundIDWin) {
            fragment.loadedWin = true;
        } else if (sampleId == fragment.soundIDHint) {
            fragment.loadedHint = true;
        }
    }
}
