/*
 * Builds a StringBuilder preloaded with two strings so callers can append more.
 */
package ru.galnero.differences.provider;

public final class StringBuilders {

    public static StringBuilder newBuilderWithPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
