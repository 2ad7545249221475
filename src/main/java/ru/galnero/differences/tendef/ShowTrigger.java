/*
 * Show triggers, each with a camel-case string that getId returns unchanged.
 */
package ru.galnero.differences.tendef;

public enum ShowTrigger
{
    BY_CUSTOM_LOGIC("byCustomLogic"),
    BY_TIME("byTime"),
    BY_END_LEVEL("byEndLevel"),
    BY_TIME_AND_END_LEVEL("byTimeAndEndLevel");

    public String value;

    ShowTrigger(String value)
    {
        this.value = value;
    }

    public String getId()
    {
        return value;
    }
}
