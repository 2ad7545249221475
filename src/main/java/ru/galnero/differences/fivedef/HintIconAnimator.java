/*
 * Runnable posted on gameOverParticles when the game-over reveal ends. It releases the fragment's
 * earlier markers and builds one ParticleSystem with the true or false difference icon, stored in
 * topMarkers for a correct result or bottomMarkers otherwise. It then emits from that system along
 * the top edge of gameOverParticles.
 */
package ru.galnero.differences.fivedef;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.view.ParticleSystem;

public class HintIconAnimator implements Runnable {
    public final FragmentCompare fragment;
    public final boolean correct;

    public HintIconAnimator(FragmentCompare fragmentCompare, boolean correct) {
        this.fragment = fragmentCompare;
        this.correct = correct;
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void run() {
        // Nothing runs once the fragment is no longer alive; requireActivity below needs it
        // attached.
        if (fragment.isAlive()) {
            fragment.releaseMarkers();
            ParticleSystem marker;
            Rect hitRect = new Rect();
            fragment.gameOverParticles.getHitRect(hitRect);
            // Setting bottom to top collapses the rect to its top edge, so particles start along
            // that line.
            hitRect.bottom = hitRect.top;
            if (!correct) {
                // The array has one slot, so this loop builds exactly one system.
                fragment.bottomMarkers = new ParticleSystem[1];
                int i = 0;
                while (true) {
                    if (i >= fragment.bottomMarkers.length) {
                        break;
                    }
                    fragment.bottomMarkers[i] = marker = new ParticleSystem(fragment.gameOverParticles, 80,
                            fragment.requireActivity().getDrawable(R.drawable.icon_difference_false), 9000L);
                    marker.setFadeOut(500L, new AccelerateInterpolator());
                    marker.setScaleRange(0.5f, 1.0f);
                    marker.setRotationSpeedRange(90.0f, 180.0f);
                    marker.setSpeedAndAngleRange(0.05f, 0.15f, 80, 100);
                    i++;
                }
            } else {
                // The array has one slot here too, so this loop also builds a single system.
                fragment.topMarkers = new ParticleSystem[1];
                int i = 0;
                while (true) {
                    if (i >= fragment.topMarkers.length) {
                        break;
                    }
                    fragment.topMarkers[i] = marker = new ParticleSystem(fragment.gameOverParticles, 80,
                            fragment.requireActivity().getDrawable(R.drawable.icon_difference_true), 9000L);
                    marker.setFadeOut(500L, new AccelerateInterpolator());
                    marker.setScaleRange(0.5f, 1.0f);
                    marker.setRotationSpeedRange(90.0f, 180.0f);
                    // Compared with the false branch, the correct variant uses a minimum speed of
                    // 0.1 instead of 0.05 and angles 80 to 90 instead of 80 to 100.
                    marker.setSpeedAndAngleRange(0.1f, 0.15f, 80, 90);
                    i++;
                }
            }
            // Emits 8 particles from each system in the array matching the result flag.
            ParticleSystem[] markers = correct ? fragment.topMarkers : fragment.bottomMarkers;
            int length = markers.length;
            for (int i = 0; i < length; i++) {
                markers[i].emit(hitRect, 8);
            }
        }
    }
}
