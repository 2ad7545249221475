/*
 * Animation-end callback passed to fadeInView for each revealed game-over view; it holds the
 * fragment, the faded view and the result flag, and on end only queries isAlive.
 */
package ru.galnero.differences.fivedef;

import android.view.View;
import android.view.animation.Animation;

public class FadeEndListener implements FragmentCompare.AnimationEndCallback {
    public final FragmentCompare fragment;
    public final View view;
    public final boolean correct;

    public FadeEndListener(FragmentCompare compare, View next, boolean correct) {
        this.fragment = compare;
        this.view = next;
        this.correct = correct;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.isAlive();
    }

}
