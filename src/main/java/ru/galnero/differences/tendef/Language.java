/*
 * Languages with lowercase two-letter codes. fromCode maps a code back to its constant and returns
 * a caller-chosen default when no code matches.
 */
package ru.galnero.differences.tendef;

import androidx.annotation.NonNull;

public enum Language
{
    // Английский
    EN("en"),
    // Французский
    FR("fr"),
    // Итальянский
    IT("it"),
    // Немецкий
    DE("de"),
    // Испанский
    ES("es"),
    // Португальский
    PT("pt"),
    // Русский
    RU("ru");

    //-------------------------
    // MEMBERS
    //-------------------------

    public final String code;

    /**
     * CONSTRUCTOR
     */
    Language(String code)
    {
        this.code = code;
    }

    //-------------------------
    // PUBLIC STATIC METHODS
    //-------------------------

    public static Language fromCode(String code, Language defaultValue)
    {
        // A linear, case-sensitive scan: "EN", or a null argument, returns defaultValue.
        for (Language v : values())
        {
            if (v.code.equals(code))
            {
                return v;
            }
        }

        return defaultValue;
    }


    @Override
    public @NonNull
    String toString()
    {
        // Returns the constant name, such as "EN", not the code "en".
        return super.toString();
    }
}
