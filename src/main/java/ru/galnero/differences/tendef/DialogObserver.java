/*
 * Declares only the DialogEvent enum, appeared or dismissed, and no methods.
 */
package ru.galnero.differences.tendef;

public interface DialogObserver
{
    public static enum DialogEvent
    {
        DIALOG_APPEARED,
        DIALOG_DISMISSED
    }
}
