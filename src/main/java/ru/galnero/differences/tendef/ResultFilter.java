/*
 * Extends ResultPredicate without new methods, so only its test method applies.
 */
package ru.galnero.differences.tendef;

@FunctionalInterface
public interface ResultFilter<TR extends DownloadResult> extends ResultPredicate<TR>
{

}
