/*
 * Empty marker interface implemented by data holders such as IntTriple and ResultRecord.
 */
package ru.galnero.differences.tendef;

public interface Payload {
}
