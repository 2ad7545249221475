package ru.galnero.differences.tendef.locale;

/**
 * One difference of a level: its image file, drawn with its top-left corner at (xLeft, yTop), and
 * the hit circle (x, y, r) in the level's pixels. The index and the found state are set at run time
 * and are not read from JSON.
 */
public class LevelItem implements IMarkerGsonSerializable {
    public String f;
    public int xLeft;
    public int yTop;
    public float x;
    public float y;
    public float r;

    /**
     * transient keeps these out of GSON reading and writing; init sets them after parsing.
     */
    public transient int idx;
    public transient boolean found;

    public void init(int idx, boolean found) {
        this.idx = idx;
        this.found = found;
    }

    public String getF() {
        return f;
    }

    public int getxLeft() {
        return xLeft;
    }

    public int getyTop() {
        return yTop;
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

    public int getIdx() {
        return idx;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }
}
