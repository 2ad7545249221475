/*
 * Functional check on a DownloadResult that returns a boolean.
 */
package ru.galnero.differences.tendef;

@FunctionalInterface
public interface ResultPredicate<TR extends DownloadResult>
{
    boolean test(TR result);
}
