/*
 * Draws a translucent white wedge over an image to show progress. After the normal drawing, a pie
 * slice starting at the top covers the share of differences not yet found, or the whole circle
 * when filled is set.
 */
package ru.galnero.differences.fivedef.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ru.galnero.differences.R;

public class ListMaskImageView extends AppCompatImageView
{
    public ListMaskImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet, 0);
        maskPaint = new Paint();
        maskPaint.setColor(Color.argb(160, 255, 255, 255));
    }

    public int found = 3;
    public int total = 6;
    /**
     * Used for the partial wedge; the filled circle uses a paint built from the alpha field
     * instead.
     */
    public Paint maskPaint;
    public float alpha;

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // A total of zero skips drawing, which also avoids dividing by zero.
        if (total > 0) {
            Paint paint = new Paint();
            paint.setColor(Color.argb((int) this.alpha, 255, 255, 255));
            Path path = new Path();
            int scale = getResources().getDimensionPixelSize(R.dimen.image_list_width);

            float sweepAngle;
            if (filled) {
                sweepAngle = 360;
            } else {
                // Example: total 6 and found 3 give 180 degrees; found equal to total gives 0, so
                // nothing is covered.
                sweepAngle = 360f * (total - found) / total;
            }
            // With scale 100 the oval spans -50 to 150, centred at 50,50 with radius 100, so the
            // wedge reaches past the corners; the negative sweep runs counterclockwise from the
            // top.
            path.addArc(new RectF(-2f / 4f * scale, -2f / 4f * scale, 6f / 4f * scale, 6f / 4f * scale), 270, -sweepAngle);
            // The segment to the centre closes the arc into a pie slice when the path is filled.
            path.quadTo(scale / 2, scale / 2, scale / 2, scale / 2);
            canvas.drawPath(path, filled ? paint : maskPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public boolean filled;
}
