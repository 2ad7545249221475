package ru.galnero.differences.tendef;

public interface AppInfoProvider2
{
    String getPackageId();
    String getAppName(String source);
}
