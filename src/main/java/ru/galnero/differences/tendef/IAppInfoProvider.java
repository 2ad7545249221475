/*
 * Supplies a package id, and an app name for a given source string.
 */
package ru.galnero.differences.tendef;

public interface IAppInfoProvider
{
    String getPackageId();
    String getAppName(String source);
}
