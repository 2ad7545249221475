package ru.galnero.differences.tendef;

/**
 * Three logStatisticEvent overloads: name only, one named value, or parallel arrays.
 */
public interface StatisticsLogger {

    void logStatisticEvent(String eventName, String value, String valueName);

    void logStatisticEvent(String eventName, String[] paramNames, String[] paramValues);

    void logStatisticEvent(String eventName);
}
