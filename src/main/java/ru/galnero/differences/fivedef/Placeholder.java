/*
 * Declares an empty class with no fields or methods.
 */
package ru.galnero.differences.fivedef;

public class Placeholder
{
}
