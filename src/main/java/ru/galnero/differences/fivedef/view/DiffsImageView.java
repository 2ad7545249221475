package ru.galnero.differences.fivedef.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture of a level. Maps the differences' rectangles, given in pixels of the original image,
 * to view coordinates for hit tests; draws the found ones; runs a pending hint after layout; pans
 * and pinch-zooms together with the other picture when zoom is enabled.
 */
public class DiffsImageView extends AppCompatImageView {

    /**
     * NONE between gestures, DRAG with one finger, ZOOM once a second finger is down. handleTouch
     * never sets FLING.
     */
    public enum TouchState {
        NONE, DRAG, ZOOM, FLING
    }

    public interface HintListener {
        void showHintAnimation();
    }

    /**
     * The upper bound of zoom. The lower bound is 1, so the picture never gets smaller than the
     * view.
     */
    public static final float MAX_ZOOM = 3f;

    public List<DiffArea> diffAreas = new ArrayList<>();
    /** inSampleSize the shown bitmap was decoded with: image pixels per bitmap pixel. */
    public int sampleSize = 1;
    public Paint foundPaint;
    public HintListener hintImpl;
    public boolean zoomEnabled = true;
    public TouchState state = TouchState.NONE;
    /**
     * keepInside rebuilds this matrix from zoom after every move, so the two always agree.
     */
    public final Matrix zoomMatrix = new Matrix();
    public float zoom = 1f;
    /**
     * The finger distance at the last zoom step. A value of 0 (two fingers on one point) stops
     * zooming until the next pointer goes down.
     */
    public float lastSpan;

    public DiffsImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Sets the default outline colour; setupErrorPaints(true) switches it later.
        setupErrorPaints(false);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        // Either switch drops any zoom, so a picture is never left zoomed while zoom is off.
        resetZoom();
    }

    /** Outline of a found difference: green, or orange on a special level. */
    public void setupErrorPaints(boolean specialLevel) {
        foundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foundPaint.setStyle(Paint.Style.STROKE);
        // 3 dp at any screen density.
        foundPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        foundPaint.setColor(specialLevel ? Color.rgb(255, 140, 0) : Color.rgb(0, 200, 60));
    }

    public void setHintImpl(HintListener hint) {
        hintImpl = hint;
    }

    public TouchState getState() {
        return state;
    }

    /** Lays the picture out again; a pending hint runs once that is done. */
    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /** Shows the whole picture again with every found difference drawn. */
    public void onLevelComplete() {
        resetZoom();
    }

    private void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        state = TouchState.NONE;
        invalidate();
    }

    /**
     * The difference idx in this view's coordinates, grown by pad on each side. Image pixels go to
     * bitmap pixels (sampleSize), to the drawable's bounds, through the scale type's matrix, the
     * padding and the zoom.
     */
    public RectF getDiffRect(int idx, float pad) {
        RectF rect = new RectF(diffAreas.get(idx).bounds);
        Matrix matrix = new Matrix();
        // Math.max keeps a sampleSize of 0 or below from dividing by zero. With sampleSize 2,
        // image pixel 400 maps to bitmap pixel 200.
        matrix.setScale(1f / Math.max(1, sampleSize), 1f / Math.max(1, sampleSize));
        Drawable drawable = getDrawable();
        // Without a drawable of known size, only the padding and the zoom apply.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            Matrix toBounds = new Matrix();
            // Each postConcat applies after the one before it: bitmap pixels go to the drawable
            // bounds, then through the scale type's matrix.
            toBounds.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(drawable.getBounds()), Matrix.ScaleToFit.FILL);
            matrix.postConcat(toBounds);
            matrix.postConcat(getImageMatrix());
        }
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        // The zoom comes last, because onDraw applies zoomMatrix around the whole drawn picture.
        matrix.postConcat(zoomMatrix);
        matrix.mapRect(rect);
        // A negative inset grows the rectangle: pad 10 widens 50 px to 70 px.
        rect.inset(-pad, -pad);
        return rect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after every layout while a listener is set, so the hint shows again each time.
        // It is posted so that it runs once layout is done.
        if (hintImpl != null) {
            post(() -> {
                // Checked again because the listener may be cleared before the posted code runs.
                if (hintImpl != null) {
                    hintImpl.showHintAnimation();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas zooms only the picture. The outlines from getDiffRect are already zoomed, so
        // they are drawn after restore.
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
        if (getDrawable() == null) {
            return;
        }
        for (int i = 0; i < diffAreas.size(); i++) {
            if (diffAreas.get(i).state == DiffArea.DiffState.found) {
                canvas.drawOval(getDiffRect(i, 0), foundPaint);
            }
        }
    }

    /**
     * Pans (one finger) or zooms (two fingers) by an event of the parent v, whose last point was
     * (startX, startY). Both pictures get the same events, so they move together. Always takes the
     * gesture, so taps reach the parent's gesture detector.
     */
    public boolean handleTouch(View v, MotionEvent event, float startX, float startY) {
        if (!zoomEnabled) {
            // The event is still consumed when zoom is disabled.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = TouchState.DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Uses the span of the first two pointers; a third finger restarts the zoom from
                // that span.
                lastSpan = span(event);
                state = TouchState.ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == TouchState.ZOOM && event.getPointerCount() > 1 && lastSpan > 0) {
                    float span = span(event);
                    // The new zoom is clamped to [1, MAX_ZOOM] and turned into a step from the
                    // current zoom. At zoom 2, a span going from 100 to 150 gives 3, so factor is
                    // 1.5.
                    float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * span / lastSpan)) / zoom;
                    zoom *= factor;
                    lastSpan = span;
                    // Scales about the view centre; keepInside then moves the picture back inside.
                    zoomMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
                } else if (state == TouchState.DRAG) {
                    // (startX, startY) is the previous point, so each move adds only the step
                    // since then.
                    zoomMatrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                keepInside();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting one of two fingers ends the gesture; the remaining finger doesn't pan
                // until a new ACTION_DOWN.
                state = TouchState.NONE;
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        // Only called while at least two pointers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** The zoomed picture always covers the view: no empty edge can be dragged in. */
    private void keepInside() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // The shift is clamped to [size * (1 - zoom), 0]. At zoom 2 on a 500 px view, dx stays
        // between -500 and 0; at zoom 1 it is always 0.
        float dx = Math.min(0, Math.max(getWidth() * (1 - zoom), values[Matrix.MTRANS_X]));
        float dy = Math.min(0, Math.max(getHeight() * (1 - zoom), values[Matrix.MTRANS_Y]));
        // Rebuilt from zoom and the clamped shift only.
        zoomMatrix.setScale(zoom, zoom);
        zoomMatrix.postTranslate(dx, dy);
    }
}
