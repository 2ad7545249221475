/*
 * Turns raw touch events on a zoomable image into drags and flings, while a ScaleGestureDetector
 * watches the same stream for pinches. handleTouch gives each event to the scale detector first
 * and then to processTouchEvent. processTouchEvent follows one active pointer through
 * activePointerId, activePointerIndex, lastX and lastY. Moves past the touch slop translate the
 * ZoomController's matrix and decide whether the parent view may intercept. On release, a fast
 * enough VelocityTracker reading starts the controller's fling. The constructor's callback must be
 * a ZoomGestureCallback, since it is cast to one.
 */
package ru.galnero.differences.tendef;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class TouchGestureHandler {

    /**
     * Means no pointer is down; the index lookup at the end of each event then uses pointer id 0.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Both come from ViewConfiguration, scaled to the screen density. minFlingVelocity is in
     * pixels per second, matching computeCurrentVelocity(1000) below.
     */
    public final float minFlingVelocity;
    public final float touchSlop;
    public final ScaleGestureDetector scaleDetector;

    /**
     * Recomputed at the end of every event from activePointerId, because a pointer's index can
     * change between events while its id stays fixed.
     */
    public int activePointerId = INVALID_POINTER_ID;
    public int activePointerIndex = 0;
    /**
     * Position of the active pointer at the last applied drag step; each move is measured from
     * here.
     */
    public float lastX;
    public float lastY;
    public boolean isDragging;

    public GestureCallback gestureCallback;

    /**
     * Obtained on ACTION_DOWN, then recycled and set to null on up or cancel.
     */
    public VelocityTracker velocityTracker;

    public TouchGestureHandler(Context context, final GestureCallback gestureCallback) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.gestureCallback = gestureCallback;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    /**
     * If the stored index does not fit this event, getX throws and the first pointer's position is
     * used instead.
     */
    public final float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    /**
     * Same fallback as getActiveX, for the vertical coordinate.
     */
    public final float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * The scale detector must see each event before drag handling so isScaling matches the current
     * gesture. An IllegalArgumentException from either is swallowed, and the event still counts as
     * consumed.
     */
    public boolean handleTouch(MotionEvent ev) {
        try {
            scaleDetector.onTouchEvent(ev);
            return processTouchEvent(ev);
        } catch (IllegalArgumentException iae) {
            return true;
        }
    }

    public final boolean processTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Masking drops the pointer-index bits so the multi-touch forms of an action match these
        // cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The first finger becomes the active pointer, and a fresh tracker starts with
                // this event.
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }
                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getActiveX(ev), y = getActiveY(ev), dx = x - lastX, dy = y - lastY;
                // Until the slop is crossed, lastX and lastY stay at the down position, so the
                // distance covers the whole move. For example, dx 3 and dy 4 give 5, which starts
                // a drag only if touchSlop is at most 5. The first translation then includes
                // everything moved so far.
                if (!isDragging) {
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    ZoomGestureCallback callback = (ZoomGestureCallback) gestureCallback;
                    // While a pinch runs there is no translation, but lastX and lastY still
                    // advance so the drag resumes without a jump.
                    if (!callback.controller.gestureHandler.isScaling()) {
                        ZoomController.prepareForDrag(callback.controller);
                        callback.controller.transformMatrix.postTranslate(dx, dy);
                        callback.controller.updateMatrix();
                        ViewParent parent = callback.controller.imageView.getParent();
                        ZoomController controller = callback.controller;
                        if (controller.allowParentIntercept && !controller.gestureHandler.isScaling()
                                && !callback.controller.blockParentIntercept) {
                            int scrollEdge = callback.controller.scrollEdge;
                            // && binds tighter than ||. The parent may take over only for
                            // EDGE_BOTH, for EDGE_LEFT with dx of at least 1, or for EDGE_RIGHT
                            // with dx of at most -1; in every other case nothing changes here.
                            if ((scrollEdge == ZoomController.EDGE_BOTH || scrollEdge == ZoomController.EDGE_LEFT && dx >= 1.0F || scrollEdge == ZoomController.EDGE_RIGHT && dx <= -1.0F)
                                    && parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    lastX = x;
                    lastY = y;
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A fling is considered only for a gesture that became a drag.
                activePointerId = INVALID_POINTER_ID;
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);
                        velocityTracker.addMovement(ev);
                        // A unit of 1000 gives velocities in pixels per second, the unit of
                        // minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                        // The faster axis decides: vX -300 and vY 1200 compare 1200 with the
                        // threshold.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            ZoomGestureCallback callback = (ZoomGestureCallback) gestureCallback;
                            callback.controller.renewFling();
                            ZoomController controller = callback.controller;
                            ZoomController.FlingRunnable flingRunnable = controller.flingRunnable;
                            int viewWidth = controller.getImageViewWidth(controller.imageView);
                            int viewHeight = controller.getImageViewHeight(controller.imageView);
                            // Scroll positions are the negated image offsets, so the velocities
                            // are negated to match.
                            int velocityX = (int) -vX;
                            int velocityY = (int) -vY;
                            RectF rect = controller.getDisplayRect();
                            if (rect != null) {
                                // fling bounds: the scrollable range of the image inside the view
                                int startX = Math.round(-rect.left);
                                int minX;
                                int maxX;
                                if (viewWidth < rect.width()) {
                                    maxX = Math.round(rect.width() - viewWidth);
                                    minX = 0;
                                } else {
                                    maxX = startX;
                                    minX = maxX;
                                }
                                int startY = Math.round(-rect.top);
                                int minY;
                                int maxY;
                                if (viewHeight < rect.height()) {
                                    maxY = Math.round(rect.height() - viewHeight);
                                    minY = 0;
                                } else {
                                    maxY = startY;
                                    minY = maxY;
                                }
                                flingRunnable.currentX = startX;
                                flingRunnable.currentY = startY;
                                // The fling is skipped when both start positions sit at their
                                // maximum; otherwise it runs within the bounds with no overscroll.
                                if (startX != maxX || startY != maxY) {
                                    flingRunnable.scroller.fling(startX, startY, velocityX, velocityY,
                                            minX, maxX, minY, maxY, 0, 0);
                                }
                            }
                            // Posted whenever the velocity threshold is met, even if no fling
                            // started or the display rect was null.
                            callback.controller.imageView.post(callback.controller.flingRunnable);
                        }
                    }
                }
                // Recycled after every up, whether or not it was a drag.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A POINTER_UP event packs the lifted pointer's index into its action bits.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, the other of the first two pointers takes
                    // over. lastX and lastY move to it so the next move gives no sudden delta.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }
        // findPointerIndex returns -1 for an id not in the event; getActiveX and getActiveY then
        // fall back to the first pointer.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        return true;
    }
}
