package ru.galnero.differences.tendef.locale;

/**
 * A hit circle: centre (x, y) and radius r.
 */
public class LevelItemZone {
    public final float x;
    public final float y;
    public final float r;

    /**
     * The fields are final, so a zone never changes after it is made.
     */
    public LevelItemZone(float x, float y, float r) {
        this.x = x;
        this.y = y;
        this.r = r;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getR() {
        return r;
    }
}
