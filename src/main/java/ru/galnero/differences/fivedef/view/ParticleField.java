package ru.galnero.differences.fivedef.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The view a ParticleSystem adds to its parent to draw its live particles. */
public class ParticleField extends View {
    /**
     * ParticleSystem replaces this with its own active list, so each draw reads the live
     * particles.
     */
    public List<Particle> particles = new ArrayList<>();

    public ParticleField(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < particles.size(); i++) {
            particles.get(i).draw(canvas);
        }
    }
}
