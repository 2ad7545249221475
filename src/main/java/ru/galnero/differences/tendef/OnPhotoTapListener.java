/*
 * Declares a callback that receives a tapped ImageView and two coordinate pairs for the tap.
 */
package ru.galnero.differences.tendef;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y, float xPercent, float yPercent);
}
