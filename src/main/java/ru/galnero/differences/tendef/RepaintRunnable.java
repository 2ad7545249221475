/*
 * Queued as a Runnable, it calls invalidate on the fragment's top picture, its bottom picture or
 * both, as the two flags ask; a picture view that is null when it runs is passed over.
 */
package ru.galnero.differences.tendef;

/**
 * Redraws the pictures after their canvases were drawn on.
 */
public class RepaintRunnable implements Runnable {
    public final GameFragment fragment;
    public final boolean top;
    public final boolean bottom;

    public RepaintRunnable(GameFragment fragment, boolean top, boolean bottom) {
        this.fragment = fragment;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void run() {
        if (top && fragment.imageTop != null) {
            fragment.imageTop.invalidate();
        }
        if (bottom && fragment.imageBottom != null) {
            fragment.imageBottom.invalidate();
        }
    }
}
