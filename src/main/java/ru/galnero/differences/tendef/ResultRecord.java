/*
 * Data payload with title, subtitle and note texts and two boolean flags, all set by the
 * constructor.
 */
package ru.galnero.differences.tendef;

public class ResultRecord implements Payload {
    public boolean levelsOver;
    public boolean flagB;
    public String subtitle;
    public String title;
    public String note;

    public ResultRecord(String title, String subtitle, String note, boolean levelsOver, boolean flagB) {
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
        this.levelsOver = levelsOver;
        this.flagB = flagB;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
