/*
 * Extends ConnectionListener without adding methods, so only the state callback applies.
 */
package ru.galnero.differences.tendef;

public interface ConnectionAwareListener extends ConnectionListener
{
}
