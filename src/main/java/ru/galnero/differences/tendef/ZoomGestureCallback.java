package ru.galnero.differences.tendef;

/**
 * The GestureCallback that TouchGestureHandler and ScaleListener expect: it hands them the
 * controller whose matrix a drag, fling or pinch moves.
 */
public class ZoomGestureCallback implements GestureCallback {
    /**
     * ScaleListener casts the handler's callback to this class to reach the controller.
     */
    public final ZoomController controller;

    public ZoomGestureCallback(ZoomController controller) {
        this.controller = controller;
    }
}
