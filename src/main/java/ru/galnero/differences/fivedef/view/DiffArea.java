/*
 * Holds one difference's rectangle and index, plus a state that starts hidden; the hint animator
 * skips areas marked found.
 */
package ru.galnero.differences.fivedef.view;

import android.graphics.RectF;

public class DiffArea
{
    public enum DiffState
    {
        hidden, found, missed
    }

    public RectF bounds;
    public int index;
    public DiffArea(RectF bounds, int index)
    {
        this.bounds = bounds;
        this.index = index;
    }

    public DiffState state = DiffState.hidden;
}
