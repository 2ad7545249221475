package ru.galnero.differences.tendef.locale;

import java.util.List;

/**
 * One level of a level description, read with GSON: the background file, the items (differences)
 * drawn over it, the author and the picture size in pixels.
 */
public class Level implements ILevel {
    public String bg;
    public List<LevelItem> items;
    public String author;
    public int w;
    public int h;

    @Override
    public String getBg() {
        return bg;
    }

    public List<LevelItem> getItems() {
        return items;
    }

    public String getAuthor() {
        return author;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getFoundCount() {
        int count = 0;
        // items must be non-null; GSON leaves it null when the JSON has no items field.
        for (LevelItem item : items) {
            if (item.isFound()) {
                count++;
            }
        }
        return count;
    }

    public boolean isAllItemsFound() {
        // A level with no items counts as all found.
        return getFoundCount() == items.size();
    }
}
