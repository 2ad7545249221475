package ru.galnero.differences.tendef.locale;

import java.util.List;

/**
 * Root of a level description file: the list of levels it holds.
 */
public class Levels<T extends ILevel> implements IMarkerGsonSerializable {
    /**
     * This is null when the JSON has no levels field.
     */
    public List<T> levels;

    public List<T> getLevels() {
        return levels;
    }
}
