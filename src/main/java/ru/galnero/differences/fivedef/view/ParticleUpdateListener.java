package ru.galnero.differences.fivedef.view;

import android.animation.ValueAnimator;

/** Moves a ParticleSystem's particles on each frame; the animator's value is the elapsed ms. */
public class ParticleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ParticleSystem particleSystem;

    public ParticleUpdateListener(ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is taken as the elapsed ms; Number accepts int and long animators
        // alike.
        particleSystem.onUpdate(((Number) animation.getAnimatedValue()).longValue());
    }
}
