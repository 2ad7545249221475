/*
 * Plays the hint effect for a spot-the-difference comparison. showHintAnimation picks the first
 * difference in the image view that is not yet found and turns its rectangle into window
 * coordinates. It then plays the hint sound and fires a one-shot particle burst there. A
 * ValueAnimator drives the burst, and HintEndListener finishes the particle system when that
 * animation ends or is cancelled. Sound and particles run only when the fragment allows effects,
 * but the view's hint is cleared in every case.
 */
package ru.galnero.differences.fivedef.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.FragmentCompare;

public class DiffHintAnimator implements DiffsImageView.HintListener
{
    public final FragmentCompare fragment;
    /**
     * Offset of the image view's area; it is added to each difference centre together with the
     * container margins to place the burst.
     */
    public final Rect bounds;
    public final DiffsImageView imageView;

    public DiffHintAnimator(FragmentCompare fragment, DiffsImageView imageView, Rect bounds)
    {
        this.fragment = fragment;
        this.imageView = imageView;
        this.bounds = bounds;
    }

    /**
     * Ties the particle system's lifetime to its animator, so finish runs whether the burst plays
     * out or is cancelled.
     */
    public class HintEndListener extends AnimatorListenerAdapter
    {
        final public ParticleSystem particleSystem;

        public HintEndListener(ParticleSystem particleSystem)
        {
            this.particleSystem = particleSystem;
        }


        @Override
        public void onAnimationCancel(Animator animation)
        {
            super.onAnimationCancel(animation);
            particleSystem.finish();
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            super.onAnimationEnd(animation);
            particleSystem.finish();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void showHintAnimation()
    {
        // The images container's margins are part of the offset from image coordinates to the
        // burst position.
        int leftMargin = ((ViewGroup.MarginLayoutParams) fragment.imagesContainer.getLayoutParams()).leftMargin;
        int topMargin = ((ViewGroup.MarginLayoutParams) fragment.imagesContainer.getLayoutParams()).topMargin;
        // Stops at the first difference whose state is not found; if every difference is found,
        // the loop ends with no sound or particles.
        for (int i = 0; i < imageView.diffAreas.size(); i++) {
            if (imageView.diffAreas.get(i).state == DiffArea.DiffState.found)
                continue;

            // The rectangle is taken with extra padding from resources, and only its centre is
            // used below.
            RectF bounds = imageView.getDiffRect(i, fragment.requireActivity().getResources().getDimension(R.dimen.extra_diff_pad));
            // Example: a centre x of 120, bounds.left of 30 and a left margin of 16 give x 166.
            int x = (int) (bounds.centerX() + this.bounds.left + leftMargin);
            int y = (int) (bounds.centerY() + this.bounds.top + topMargin);
            if (fragment.canShowEffects()) {
                SoundProvider soundProvider = fragment.host;
                if (soundProvider != null) {
                    SoundManager soundManager = soundProvider.getSoundManager();
                    soundManager.playSound(soundManager.hintActivatedSound);
                }

                // one-shot particle burst at the position of the hinted difference
                FragmentActivity activity = fragment.requireActivity();
                ParticleSystem particleSystem = new ParticleSystem(activity.getWindow().getDecorView().findViewById(R.id.container),
                        20, activity.getResources().getDrawable(R.drawable.icon_difference_true), 800L);
                particleSystem.setScaleRange(0.5f, 1.0f);
                List<ParticleInitializer> initializers = particleSystem.initializers;
                float dpToPx = particleSystem.dpToPx;
                initializers.add(new SpeedRangeInitializer(0.01f * dpToPx, dpToPx * 0.1f, 0, 360));
                particleSystem.setRotationSpeedRange(90.0f, 180.0f);
                particleSystem.setFadeOut(300L, new AccelerateInterpolator());
                LinearInterpolator interpolator = new LinearInterpolator();
                // Min and max are equal on each axis, so every particle starts from the one point;
                // x is made relative to the parent view's location.
                particleSystem.emitterMaxX = particleSystem.emitterMinX = x - particleSystem.parentLocation[0];
                particleSystem.emitterMinY = y;
                particleSystem.emitterMaxY = y;
                // Resets the count and activates up to 20 particles at time zero, fewer if
                // maxParticles is smaller, so the whole burst exists at once.
                particleSystem.activatedParticles = 0;
                particleSystem.emittingTime = particleSystem.timeToLive;
                for (int n = 0; n < 20 && n < particleSystem.maxParticles; n++) {
                    particleSystem.activateParticle(0L);
                }
                // The drawing view is added to the parent and shares the active particle list, so
                // it draws the same particles the animator's listener works on.
                ParticleField field = particleSystem.drawingView = new ParticleField(particleSystem.parentView.getContext());
                particleSystem.parentView.addView(field);
                particleSystem.drawingView.particles = particleSystem.activeParticles;
                // Animating from 0 to timeToLive over timeToLive milliseconds with a linear
                // interpolator makes the animated value equal elapsed time, for example 400
                // halfway through an 800 ms burst.
                particleSystem.animator = ValueAnimator.ofInt(0, (int) particleSystem.timeToLive);
                particleSystem.animator.setDuration(particleSystem.timeToLive);
                particleSystem.animator.addUpdateListener(new ParticleUpdateListener(particleSystem));
                particleSystem.animator.addListener(new HintEndListener(particleSystem));
                particleSystem.animator.setInterpolator(interpolator);
                particleSystem.animator.start();
            }
            imageView.setHintImpl(null);
            break;
        }

        imageView.setHintImpl(null);
    }
}
