/*
 * Holds one level row read from a database cursor, copying each integer column into a public field
 * at construction so the values stay usable after the cursor moves or closes. Flags such as
 * completed and locked stay as raw integers; the adapter treats 1 as set.
 */
package ru.galnero.differences.fivedef;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.io.Serializable;

public class ImageData implements Serializable {

    /**
     * The lint suppression covers getColumnIndex possibly returning -1 for a column missing from
     * the query.
     */
    @SuppressLint("Range")
    public ImageData(Cursor cursor) {
        levelId = cursor.getInt(cursor.getColumnIndex("_id"));
        imageNumber = cursor.getInt(cursor.getColumnIndex("image_nr"));
        score = cursor.getInt(cursor.getColumnIndex("score"));
        max = cursor.getInt(cursor.getColumnIndex("max"));
        completed = cursor.getInt(cursor.getColumnIndex("completed"));
        noHearts = cursor.getInt(cursor.getColumnIndex("no_hearts"));
        noHints = cursor.getInt(cursor.getColumnIndex("no_hints"));
        locked = cursor.getInt(cursor.getColumnIndex("locked"));
        orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
        wasCompleted = cursor.getInt(cursor.getColumnIndex("wascompleted"));
        timeSpent = cursor.getInt(cursor.getColumnIndex("time_spent"));
        chapterId = cursor.getInt(cursor.getColumnIndex("chapter_id"));
    }

    public int completed;
    public int levelId;
    public int score;
    public int max;
    public int noHearts;
    public int noHints;
    public int locked;
    public int imageNumber;
    public int orderId;
    public int wasCompleted;
    public int timeSpent;
    public int chapterId;
    /**
     * Not read from the cursor, so it is 0 after construction.
     */
    public int rewarded;
}
