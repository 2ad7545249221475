package ru.galnero.differences.tendef;

import android.graphics.RectF;

/**
 * Told each time the zoom or pan of a picture changes, with the rectangle the picture now fills
 * in its view.
 */
public interface OnMatrixChangedListener {
    /**
     * rect is in view coordinates; AttacherMatrixListener ignores it and copies the matrix.
     */
    void onMatrixChanged(RectF rect);
}
