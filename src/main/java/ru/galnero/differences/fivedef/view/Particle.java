/*
 * Keeps one particle's state. start fixes its top-left corner and start time; update works out
 * position, rotation and alpha from the time since then; draw paints the bitmap with those values.
 * update must run before draw on each frame, because draw only reads the fields that update sets.
 */
package ru.galnero.differences.fivedef.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.Interpolator;

/** One image of a ParticleSystem burst: moves, turns and fades out over its life. */
public class Particle {
    public final Bitmap image;
    public float x, y, speedX, speedY, scale = 1f, rotation, rotationSpeed;
    public int alpha = 255;
    public float startX, startY;
    public long startTime, timeToLive, fadeOutDuration;
    public Interpolator fadeOutInterpolator;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    public Particle(Bitmap image) {
        this.image = image;
    }

    /** Starts the particle centred on (centerX, centerY) at time startTime (ms). */
    public void start(float centerX, float centerY, long startTime, long timeToLive) {
        // The centre is moved back by half the image, so x and y hold the bitmap's top-left
        // corner, which is the point draw translates to.
        this.startX = centerX - image.getWidth() / 2f;
        this.startY = centerY - image.getHeight() / 2f;
        this.x = startX;
        this.y = startY;
        this.startTime = startTime;
        this.timeToLive = timeToLive;
        this.alpha = 255;
    }

    /** Moves the particle to time ms; false once its life is over. */
    public boolean update(long ms) {
        long t = ms - startTime;
        if (t > timeToLive) {
            return false;
        }
        // Position comes from the elapsed time, not from adding steps frame by frame, so dropped
        // frames leave the path unchanged: a speedX of 0.2 px/ms puts the particle 100 px along
        // after 500 ms.
        x = startX + speedX * t;
        y = startY + speedY * t;
        // rotationSpeed is in degrees per second, so t in ms is divided by 1000.
        rotation = rotationSpeed * t / 1000f;
        long fadeStart = timeToLive - fadeOutDuration;
        if (fadeOutDuration > 0 && t > fadeStart) {
            // The fade covers only the last fadeOutDuration ms. With timeToLive 1000 and fade 400,
            // fadeStart is 600; at t = 800, f is 0.5 and a linear fade gives alpha 127.
            float f = (t - fadeStart) / (float) fadeOutDuration;
            alpha = (int) (255 * (1 - (fadeOutInterpolator != null ? fadeOutInterpolator.getInterpolation(f) : f)));
        }
        return true;
    }

    public void draw(Canvas canvas) {
        matrix.reset();
        // Rotation and scale both pivot on the bitmap's centre before the translation, so the
        // particle turns and grows in place.
        matrix.postRotate(rotation, image.getWidth() / 2f, image.getHeight() / 2f);
        matrix.postScale(scale, scale, image.getWidth() / 2f, image.getHeight() / 2f);
        matrix.postTranslate(x, y);
        paint.setAlpha(alpha);
        canvas.drawBitmap(image, matrix, paint);
    }
}
