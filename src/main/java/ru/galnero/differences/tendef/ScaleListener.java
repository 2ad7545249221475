/*
 * Each pinch step hands its scale factor and focus point to the ZoomController inside the
 * handler's gesture callback, which must be a ZoomGestureCallback; the controller clamps the zoom
 * to its scale range.
 */
package ru.galnero.differences.tendef;

import android.view.ScaleGestureDetector;

/**
 * Turns a pinch into a zoom of the handler's controller about the pinch's focus.
 */
public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final TouchGestureHandler handler;

    public ScaleListener(TouchGestureHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A NaN or infinite factor is refused and leaves the matrix untouched; returning false
        // lets the detector keep measuring from the old span.
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }
        ((ZoomGestureCallback) handler.gestureCallback).controller.onScale(factor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
