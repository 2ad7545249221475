package ru.galnero.differences.tendef;

import androidx.annotation.NonNull;

/**
 * Wraps one mutable string field; toString returns that field unchanged.
 */
public class TextValue
{
    public String value;

    public TextValue(String value)
    {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString()
    {
        return value;
    }
}
