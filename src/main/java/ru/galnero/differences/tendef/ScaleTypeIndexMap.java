/*
 * Gives each ImageView.ScaleType ordinal a small index: 1 to 4 for the four FIT types and 0 for
 * every other type.
 */
package ru.galnero.differences.tendef;

import android.widget.ImageView;

public class ScaleTypeIndexMap {
    /**
     * Sized to the enum's constant count, so any ordinal is a valid index; unset entries stay 0.
     */
    public static final int[] SCALE_TYPE_INDEX = new int[ImageView.ScaleType.values().length];

    static {
        SCALE_TYPE_INDEX[ImageView.ScaleType.FIT_CENTER.ordinal()] = 1;
        SCALE_TYPE_INDEX[ImageView.ScaleType.FIT_START.ordinal()] = 2;
        SCALE_TYPE_INDEX[ImageView.ScaleType.FIT_END.ordinal()] = 3;
        SCALE_TYPE_INDEX[ImageView.ScaleType.FIT_XY.ordinal()] = 4;
    }
}
