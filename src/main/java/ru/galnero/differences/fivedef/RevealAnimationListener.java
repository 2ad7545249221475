/*
 * Runs when the game-over popup's reveal animation ends. It notifies the activity through
 * ToggleCallbacks with compareimage and plays a medal or failure sound. It then fades in the given
 * views one after another and, on newer API levels, posts the particle animation.
 */
package ru.galnero.differences.fivedef;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

import java.util.List;

import ru.galnero.differences.fivedef.view.SoundManager;

public class RevealAnimationListener implements FragmentCompare.AnimationEndCallback {
    public final FragmentCompare fragment;
    public final boolean correct;
    public final List<View> views;
    public final int limit;
    public final List<Integer> prizes;

    public RevealAnimationListener(FragmentCompare fragmentCompare, boolean correct, List<View> views, int limit,
                                   List<Integer> prizes) {
        this.fragment = fragmentCompare;
        this.correct = correct;
        this.views = views;
        this.limit = limit;
        this.prizes = prizes;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.isAlive()) {
            ((ToggleCallbacks)fragment.requireActivity()).applyChange(true, "compareimage");
            Rect rect = new Rect();
            final FragmentCompare compare = this.fragment;
            compare.gameOverPopup.getHitRect(rect);
            // The medal sound depends on the prize count: 3 plays medalSounds[0], 2 plays [1],
            // and any other nonzero count plays [2]. A wrong result or an empty list plays
            // gameFailSound.
            if (correct && prizes.size() > 0) {
                if(compare.host!=null) {
                    SoundManager manager = compare.host.getSoundManager();
                    manager.playSound(prizes.size() == 3 ? manager.medalSounds[0] :
                            prizes.size() == 2 ? manager.medalSounds[1] : manager.medalSounds[2]);
                }
            } else if(compare.host!=null){
                SoundManager manager = compare.host.getSoundManager();
                manager.playSound(manager.gameFailSound);
            }
            int index = 0;
            // Each view fades in over 620 ms, with starts 520 ms apart. The index stops growing
            // once it passes limit, so later views share a delay; e.g. limit 1 and four views give
            // 0, 520, 1040 and 1040.
            for (View next : views) {
                int delay = (index * 520);
                if (index <= limit) {
                    index++;
                }
                // Views with no delay are made visible at once rather than waiting for the fade.
                if (delay <= 0) {
                    next.setVisibility(View.VISIBLE);
                }
                compare.fadeInView(next, delay, 620, 0.0f, 1.0f, new FadeEndListener(compare, next, correct));
            }
            // The particle marker animation runs only above API level 23.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                compare.gameOverParticles.post(new HintIconAnimator(compare, correct));
            }
        }
    }

}
