package ru.galnero.differences.tendef;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch and double-tap zoom, drag and fling through
 * TouchGestureHandler. A single tap on the picture goes to photoTapListener with the tapped point
 * as fractions (0..1) of the picture and as pixels in the view's parent.
 */
public class ZoomAttacher extends ZoomController implements View.OnTouchListener, View.OnLayoutChangeListener {
    public boolean zoomEnabled = true;
    public OnPhotoTapListener photoTapListener;
    public final GestureDetector tapDetector;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        // an attacher made earlier for this view stops following its layout
        imageView.setTag(this);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureHandler = new TouchGestureHandler(imageView.getContext(), new ZoomGestureCallback(this));
        flingRunnable = new FlingRunnable(imageView.getContext());
        // A single tap is confirmed only after the double-tap timeout, so a double tap never also
        // fires onTap.
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapAt(e.getX(), e.getY());
                return true;
            }
        });
        // The first fit is applied once the listeners are attached.
        update();
    }

    /**
     * Applies zoomEnabled and scaleType: the view draws through the matrix while zoom is on.
     */
    public void update() {
        if (zoomEnabled) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            // Refitting also drops the user's zoom and pan.
            updateBaseMatrix();
        } else {
            // With zoom off, the view's own scale type places the picture and the matrix is not
            // used.
            imageView.setScaleType(scaleType);
        }
    }

    public void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            // A tap at (150, 100) in a rect at (100, 50) sized 200x100 gives (0.25, 0.5). The last
            // two values add the view's offset in its parent.
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height(),
                    x + imageView.getLeft(), y + imageView.getTop());
        }
    }

    /**
     * Steps the zoom up to midScale, then maxScale, then back to minScale.
     */
    public void onDoubleTapAt(float x, float y) {
        float scale = getScale();
        // The checks use <, so a scale exactly at midScale goes on to maxScale.
        if (scale < midScale) {
            setScale(midScale, x, y, true);
        } else if (scale < maxScale) {
            setScale(maxScale, x, y, true);
        } else {
            setScale(minScale, x, y, true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false leaves the event to the view's own handling.
        if (!zoomEnabled || imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // The parent stops intercepting from the first touch of each gesture.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            prepareForDrag(this);
        }
        boolean wasScaling = gestureHandler.isScaling();
        gestureHandler.handleTouch(ev);
        // during a pinch the parent must not take the gesture over at an edge
        blockParentIntercept = wasScaling || gestureHandler.isScaling();
        tapDetector.onTouchEvent(ev);
        // Every event is consumed so that both detectors see the whole gesture.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The tag names the view's current attacher; an older attacher unhooks itself at the next
        // layout.
        if (imageView.getTag() != this) {
            v.removeOnLayoutChangeListener(this);
        } else if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
        }
    }
}
