package ru.galnero.differences.tendef;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * The zoom and pan of one picture. baseMatrix fits the drawable into the view by scaleType;
 * transformMatrix holds the user's zoom and pan on top of it. The scale stays within
 * minScale..maxScale, and the picture's edges never come inside the view's while it is larger.
 */
public class ZoomController {
    public static final int EDGE_NONE = -1;
    public static final int EDGE_LEFT = 0;
    public static final int EDGE_RIGHT = 1;
    public static final int EDGE_BOTH = 2;
    public static final int ZOOM_DURATION_MS = 200;

    public ImageView imageView;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    public float minScale = 1f;
    public float midScale = 1.75f;
    public float maxScale = 3f;
    public final Matrix baseMatrix = new Matrix();
    public final Matrix transformMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final float[] values = new float[9];
    public boolean allowParentIntercept = true;
    /**
     * ZoomAttacher sets this on each touch while a pinch runs or has just ended.
     */
    public boolean blockParentIntercept;
    /**
     * Which edge of the view the picture touches: EDGE_LEFT, EDGE_RIGHT, EDGE_BOTH (not wider
     * than the view) or EDGE_NONE.
     */
    public int scrollEdge = EDGE_BOTH;
    public TouchGestureHandler gestureHandler;
    public FlingRunnable flingRunnable;
    public ZoomRunnable zoomRunnable;
    public OnMatrixChangedListener matrixChangeListener;

    /**
     * Stops a fling or an animated zoom that still moves the picture, so a drag starts from where
     * the picture is.
     */
    public static void prepareForDrag(ZoomController controller) {
        if (controller.flingRunnable != null) {
            controller.flingRunnable.cancelFling();
        }
        if (controller.zoomRunnable != null) {
            controller.zoomRunnable.cancelled = true;
        }
    }

    /**
     * Cancels the current fling and puts a fresh one in its place for the next fling to use.
     */
    public void renewFling() {
        if (flingRunnable != null) {
            flingRunnable.cancelFling();
        }
        // The fresh runnable starts with currentX and currentY at 0.
        flingRunnable = new FlingRunnable(imageView.getContext());
    }

    public int getImageViewWidth(ImageView view) {
        // This is the width inside the padding: 1080 wide with 16 padding on each side gives 1048.
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    public int getImageViewHeight(ImageView view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    public Matrix getDrawMatrix() {
        // The base is applied first and then the user's transform, so zoom and pan act in view
        // coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(transformMatrix);
        return drawMatrix;
    }

    /**
     * The rectangle the picture fills in the view's coordinates, or null without a picture.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    public float getScale() {
        transformMatrix.getValues(values);
        // This is the length of the first column, so the scale reads the same under rotation;
        // scale 2 gives hypot(2, 0) = 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Fits the drawable into the view by scaleType and drops the user's zoom and pan.
     */
    public void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = getImageViewWidth(imageView);
        int viewHeight = getImageViewHeight(imageView);
        // Without a drawable or a laid-out size, the base stays the identity.
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            switch (ScaleTypeIndexMap.SCALE_TYPE_INDEX[scaleType.ordinal()]) {
                case 1:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                    break;
                case 2:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                    break;
                case 3:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                    break;
                case 4:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                    break;
                default:
                    // the other scale types show the picture unscaled in the middle
                    baseMatrix.postTranslate((viewWidth - src.width()) / 2f, (viewHeight - src.height()) / 2f);
                    break;
            }
        }
        transformMatrix.reset();
        updateMatrix();
    }

    /**
     * Keeps the picture inside its bounds, shows the matrix and tells the listener.
     */
    public void updateMatrix() {
        // checkBounds is false only without a drawable, so nothing is shown or reported then.
        if (checkBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
            if (matrixChangeListener != null) {
                matrixChangeListener.onMatrixChanged(getDisplayRect());
            }
        }
    }

    /**
     * Takes over the zoom and pan of another picture without telling the listener, so two
     * pictures that follow each other don't call back and forth.
     */
    public void applyTransform(Matrix transform) {
        // The matrix is taken whole and then shifted into this picture's bounds, so the two can
        // differ when their sizes differ.
        transformMatrix.set(transform);
        if (checkBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * A picture smaller than the view on an axis is placed by scaleType on that axis; a larger one
     * is moved so no gap shows at its edges.
     */
    public boolean checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        // Index 2 aligns to the start and 3 to the end, as in updateBaseMatrix; any other index
        // centres.
        int index = ScaleTypeIndexMap.SCALE_TYPE_INDEX[scaleType.ordinal()];
        float dx = 0;
        float dy = 0;
        int viewHeight = getImageViewHeight(imageView);
        // A 400-high picture in a 600-high view, centred with its top at 0, moves by (600 - 400) /
        // 2 - 0 = 100.
        if (rect.height() <= viewHeight) {
            dy = index == 2 ? -rect.top : index == 3 ? viewHeight - rect.height() - rect.top
                    : (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        int viewWidth = getImageViewWidth(imageView);
        if (rect.width() <= viewWidth) {
            dx = index == 2 ? -rect.left : index == 3 ? viewWidth - rect.width() - rect.left
                    : (viewWidth - rect.width()) / 2f - rect.left;
            // A picture no wider than the view cannot scroll either way.
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            dx = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        // The correction goes into the user's transform, so later scale steps and bounds checks
        // start from it.
        transformMatrix.postTranslate(dx, dy);
        return true;
    }

    /**
     * Zooms by factor about (focusX, focusY), cut so the scale stays within minScale..maxScale.
     */
    public void onScale(float factor, float focusX, float focusY) {
        float scale = getScale();
        // At 2.5, a factor of 1.5 is cut to 3, and the step applied is 3 / 2.5 = 1.2.
        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
        // A scale of 0 would divide by zero, and an unchanged scale skips the update.
        if (scale > 0 && target != scale) {
            // A relative step about the focus keeps that point still on screen.
            transformMatrix.postScale(target / scale, target / scale, focusX, focusY);
            updateMatrix();
        }
    }

    public void setScale(float scale, boolean animate) {
        // This is the centre of the whole view, padding included.
        setScale(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f, animate);
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Only one animated zoom runs at a time.
        if (zoomRunnable != null) {
            zoomRunnable.cancelled = true;
            zoomRunnable = null;
        }
        if (animate) {
            zoomRunnable = new ZoomRunnable(getScale(), scale, focalX, focalY);
            imageView.post(zoomRunnable);
        } else {
            // This replaces the whole transform and drops the pan; checkBounds then places the
            // picture.
            transformMatrix.setScale(scale, scale, focalX, focalY);
            updateMatrix();
        }
    }

    /**
     * Moves the picture along an OverScroller fling, frame by frame.
     */
    public class FlingRunnable implements Runnable {
        public final OverScroller scroller;
        public int currentX;
        public int currentY;

        public FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        public void cancelFling() {
            // The scroller stops where it is, and run returns at once on its next call.
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // computeScrollOffset advances the scroller; false means the fling is over.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // the scroll offsets are the negated picture edges, so the picture moves the other way
            transformMatrix.postTranslate(currentX - newX, currentY - newY);
            updateMatrix();
            // These are kept to turn the next absolute position into a step.
            currentX = newX;
            currentY = newY;
            // The runnable is posted each frame until the scroller finishes.
            imageView.postOnAnimation(this);
        }
    }

    /**
     * Zooms from one scale to another over ZOOM_DURATION_MS about a fixed point.
     */
    public class ZoomRunnable implements Runnable {
        public final float fromScale;
        public final float toScale;
        public final float focalX;
        public final float focalY;
        /**
         * The clock starts when the zoom is requested, not when the runnable first runs.
         */
        public final long startTime = SystemClock.uptimeMillis();
        public final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        public boolean cancelled;

        public ZoomRunnable(float fromScale, float toScale, float focalX, float focalY) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.focalX = focalX;
            this.focalY = focalY;
        }

        @Override
        public void run() {
            // A new setScale or a touch-down cancels the zoom, and it then stops posting itself.
            if (cancelled) {
                return;
            }
            // At 100 ms of 200, t = 0.5; this interpolator also gives 0.5 there, so a zoom from 1
            // to 3 is at 2.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION_MS);
            float scale = fromScale + (toScale - fromScale) * interpolator.getInterpolation(t);
            float current = getScale();
            if (current > 0) {
                // Scaling relative to the current scale keeps the shifts checkBounds has made.
                transformMatrix.postScale(scale / current, scale / current, focalX, focalY);
                updateMatrix();
            }
            // The last frame has t = 1, so it lands on toScale.
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }
    }
}
