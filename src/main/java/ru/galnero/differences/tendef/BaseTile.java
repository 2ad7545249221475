/*
 * Base tile type holding only a numeric id set at construction.
 */
package ru.galnero.differences.tendef;

import java.util.List;

public class BaseTile {
    public int id;

    public BaseTile(int id, List<Integer> themeIds, int startIndex) {
        this.id = id;
    }

}
