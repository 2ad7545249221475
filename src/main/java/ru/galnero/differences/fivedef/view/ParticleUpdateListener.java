package ru.galnero.differences.fivedef.view;

import android.animation.ValueAnimator;

/** Moves a ParticleSystem's particles on each frame; the animator's value is the elapsed ms. */
public class ParticleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ParticleSystem marker;

    public ParticleUpdateListener(ParticleSystem marker) {
        this.marker = marker;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        marker.onUpdate(((Number) animation.getAnimatedValue()).longValue());
    }
}
