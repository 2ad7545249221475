package ru.galnero.differences.fivedef.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Particle bursts of one image over a parent view (hints and game over). Particles live
 * timeToLive ms; they are drawn by a ParticleField added to the parent while the system runs.
 */
public class ParticleSystem {
    public final ViewGroup parentView;
    public final int maxParticles;
    public final long timeToLive;
    public final List<Particle> particlePool = new ArrayList<>();
    public final List<Particle> activeParticles = new ArrayList<>();
    public final List<ParticleInitializer> initializers = new ArrayList<>();
    public final float dpToPx;
    public final int[] parentLocation = new int[2];
    public int emitterMinX, emitterMaxX, emitterMinY, emitterMaxY;
    public int activatedParticles;
    /** Time (ms) after which no more particles are activated; negative emits until released. */
    public long emittingTime = -1;
    public float particlesPerMs;
    public ParticleField drawingView;
    public ValueAnimator animator;
    public float minScale = 1f, maxScale = 1f, minRotationSpeed, maxRotationSpeed;
    public long fadeOutDuration;
    public Interpolator fadeOutInterpolator;
    public final Random random = new Random();

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parentView = parent;
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
        // xdpi / 160 gives px per dp across the screen; 320 xdpi gives 2.
        this.dpToPx = parent.getResources().getDisplayMetrics().xdpi / 160f;
        parent.getLocationInWindow(parentLocation);
        Bitmap image = toBitmap(drawable);
        // All particles are made up front and share one bitmap, so at most maxParticles are ever
        // alive.
        for (int i = 0; i < maxParticles; i++) {
            particlePool.add(new Particle(image));
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Uses at least 1x1 for drawables with no intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    /** Degrees per second. */
    public void setRotationSpeedRange(float min, float max) {
        minRotationSpeed = min;
        maxRotationSpeed = max;
    }

    /** Particles fade out over the last duration ms of their life. */
    public void setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
    }

    /** Speeds in dp per ms, angles in degrees (0 to the right, 90 downwards). */
    public void setSpeedAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        // Converted once here to px per ms. Each call adds another initializer, and the one added
        // last decides the speed.
        initializers.add(new SpeedRangeInitializer(minSpeed * dpToPx, maxSpeed * dpToPx, minAngle, maxAngle));
    }

    /** Emits particlesPerSecond from random points of area (parent coordinates) until released. */
    public void emit(Rect area, int particlesPerSecond) {
        emitterMinX = area.left;
        emitterMaxX = area.right;
        emitterMinY = area.top;
        emitterMaxY = area.bottom;
        // Counts from zero, so the rate applies from this emit on.
        activatedParticles = 0;
        emittingTime = -1;
        // 50 per second is 0.05 per ms, so 10 particles are due by 200 ms.
        particlesPerMs = particlesPerSecond / 1000f;
        drawingView = new ParticleField(parentView.getContext());
        parentView.addView(drawingView);
        // The field draws this same list object.
        drawingView.particles = activeParticles;
        // The animator only paces the frames; each steps the system to the time since emit.
        long start = SystemClock.uptimeMillis();
        animator = ValueAnimator.ofInt(0, (int) timeToLive);
        animator.setDuration(timeToLive);
        // Repeats forever; only release stops it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // The animated value is not used; the elapsed time comes from the clock.
        animator.addUpdateListener(animation -> onUpdate(SystemClock.uptimeMillis() - start));
        animator.start();
    }

    /** Takes a particle from the pool and starts it at a random point of the emitter at delay ms. */
    public void activateParticle(long delay) {
        // With the pool empty, no more than maxParticles particles are live.
        if (particlePool.isEmpty()) {
            return;
        }
        Particle particle = particlePool.remove(0);
        // Reset so that a reused particle stands still unless an initializer sets a speed.
        particle.speedX = 0;
        particle.speedY = 0;
        for (ParticleInitializer initializer : initializers) {
            initializer.initParticle(particle, random);
        }
        particle.scale = minScale + random.nextFloat() * (maxScale - minScale);
        particle.rotationSpeed = minRotationSpeed + random.nextFloat() * (maxRotationSpeed - minRotationSpeed);
        particle.fadeOutDuration = fadeOutDuration;
        particle.fadeOutInterpolator = fadeOutInterpolator;
        // The right and bottom edges are included. An area with right < left or bottom < top makes
        // nextInt throw.
        particle.start(emitterMinX + random.nextInt(emitterMaxX - emitterMinX + 1),
                emitterMinY + random.nextInt(emitterMaxY - emitterMinY + 1), delay, timeToLive);
        activeParticles.add(particle);
        activatedParticles++;
    }

    /** Advances to ms since the start: emits what is due, retires expired particles, redraws. */
    public void onUpdate(long ms) {
        // Emits while emittingTime is negative or not yet reached.
        if (emittingTime < 0 || ms < emittingTime) {
            // Catches up to the count due by ms, capped by the pool. At 50 per second, a first
            // frame at 200 ms activates all 10 at once.
            while (activatedParticles < particlesPerMs * ms && !particlePool.isEmpty()) {
                activateParticle(ms);
            }
        }
        // Walks backwards so that removing by index skips nothing.
        for (int i = activeParticles.size() - 1; i >= 0; i--) {
            Particle particle = activeParticles.get(i);
            if (!particle.update(ms)) {
                activeParticles.remove(i);
                particlePool.add(particle);
            }
        }
        if (drawingView != null) {
            drawingView.invalidate();
        }
    }

    /** Stops the system and removes what it drew. */
    public void release() {
        if (animator != null) {
            // Cancelled first so that no frame runs after finish.
            animator.cancel();
        }
        finish();
    }

    /** Removes the drawing view and returns the particles to the pool. */
    public void finish() {
        if (drawingView != null) {
            parentView.removeView(drawingView);
            drawingView = null;
            parentView.invalidate();
        }
        // The particles stay usable for a later emit.
        particlePool.addAll(activeParticles);
        activeParticles.clear();
    }
}
