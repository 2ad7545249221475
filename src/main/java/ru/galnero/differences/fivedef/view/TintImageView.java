/*
 * An image view that reads a tint mode from its XML attributes and keeps it in tintMode; the tint
 * colour attribute is read but not used.
 */
package ru.galnero.differences.fivedef.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ru.galnero.differences.R;

public class TintImageView extends AppCompatImageView
{

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * Field initializers run right after the superclass constructor, so DST is already set when
     * the constructor body reads it as the fallback.
     */
    public PorterDuff.Mode tintMode = PorterDuff.Mode.DST;

    public TintImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        // Views created in code with a null attribute set keep the default DST.
        if (attributeSet != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attributeSet, R.styleable.TintImageView, 0, 0);

            // index 1: tint mode
            if (typedArray.hasValue(R.styleable.TintImageView_android_tintMode)) {
                int tint = typedArray.getInt(R.styleable.TintImageView_android_tintMode, 0);

                PorterDuff.Mode mode = tintMode;
                // Only the listed values change the mode; any other stored value leaves the
                // current mode, which is DST.
                switch (tint) {
                    case 3: mode = PorterDuff.Mode.SRC_OVER; break;
                    case 5: mode = PorterDuff.Mode.SRC_IN; break;
                    case 9: mode = PorterDuff.Mode.SRC_ATOP; break;
                    case 14: mode = PorterDuff.Mode.MULTIPLY; break;
                    case 15: mode = PorterDuff.Mode.SCREEN; break;
                    case 16: mode = PorterDuff.Mode.ADD; break;
                }

                tintMode = mode;
            }
            
            // index 0: tint color, read but not applied
            if (typedArray.hasValue(R.styleable.TintImageView_android_tint))
                typedArray.getColor(R.styleable.TintImageView_android_tint, Color.parseColor("#444444"));
            
            // Recycling returns the TypedArray to the shared pool, so it must not be used
            // afterwards.
            typedArray.recycle();
        }
    }


}
