package ru.galnero.differences.tendef;

import android.graphics.RectF;

/**
 * Keeps the fragment's two pictures at the same zoom and pan: when one attacher's matrix changes,
 * the other takes over its transform.
 */
public class AttacherMatrixListener implements OnMatrixChangedListener {
    public final GameFragment fragment;
    public final ZoomAttacher attacher;

    public AttacherMatrixListener(GameFragment fragment, ZoomAttacher attacher) {
        this.fragment = fragment;
        this.attacher = attacher;
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        // Any attacher that isn't the top one is paired with the top one.
        ZoomAttacher other = attacher == fragment.mAttacherTop ? fragment.mAttacherBottom : fragment.mAttacherTop;
        // Nothing is copied when there is no second picture, or when both fields hold this
        // attacher.
        if (other != null && other != attacher) {
            other.applyTransform(attacher.transformMatrix);
        }
    }
}
