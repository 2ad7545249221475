/*
 * Two runtime kinds, NATIVE and GDX, with no data attached.
 */
package ru.galnero.differences.tendef;

public enum RuntimeKind

{
    NATIVE,
    GDX
}
