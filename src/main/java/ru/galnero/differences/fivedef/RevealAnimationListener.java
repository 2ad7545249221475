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
    public final List<Integer> hintCells;

    public RevealAnimationListener(FragmentCompare fragmentCompare, boolean correct, List<View> list, int i,
                                   List<Integer> list1) {
        this.fragment = fragmentCompare;
        this.correct = correct;
        this.views = list;
        this.limit = i;
        this.hintCells = list1;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.isAlive()) {
            ((ToggleCallbacks)fragment.requireActivity()).applyChange(true, "compareimage");
            final boolean z = this.correct;
            Rect rect = new Rect();
            final FragmentCompare compare = this.fragment;
            final List<Integer> list = this.hintCells;
            compare.gameOverPopup.getHitRect(rect);
            // The medal sound depends on the hint-cell count: 3 plays medalSounds[0], 2 plays [1],
            // and any other nonzero count plays [2]. A wrong result or an empty list plays
            // gameFailSound.
            if (z && list.size() > 0) {
                if(compare.host!=null) {
                    SoundManager manager = compare.host.getSoundManager();
                    manager.playSound(list.size() == 3 ? manager.medalSounds[0] :
                            list.size() == 2 ? manager.medalSounds[1] : manager.medalSounds[2]);
                }
            } else if(compare.host!=null){
                SoundManager manager = compare.host.getSoundManager();
                manager.playSound(manager.gameFailSound);
            }
            // Each view's fade starts 520 ms after the previous one. The index stops growing once
            // it passes limit; e.g. with limit 1 the delays are 0, 520, 1040, 1040.
            int a = 0;
            for (View next : views) {
                int i2 = (a * 520);
                if (a <= limit) {
                    a++;
                }
                // Only views with zero delay are made visible right away.
                if (i2 <= 0) {
                    next.setVisibility(View.VISIBLE);
                }
                compare.fadeInView(next, i2, 620, 0.0f, 1.0f, new FadeEndListener(compare, next, z));
            }
            // The marker animation runs only above API 23.
            if (Build.VERSION.SDK_INT > 23) {
                compare.gameOverParticles.post(new HintIconAnimator(compare, z));
            }
        }
    }

}
