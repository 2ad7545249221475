/*
 * Collects static helpers for text, numbers and exceptions. Each wraps one StringBuilder chain,
 * concatenation or arithmetic expression, and only the ROT13 transform loops over its input. None
 * of them keeps state between calls.
 */
package ru.galnero.differences.tendef;

import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

public class StringUtils {
    // ROT13: shifts Latin letters by 13 places, other characters stay as they are
    public static String transform(String input) {
        StringBuilder result = new StringBuilder();
        char a;
        for (int i = 0; i < input.length(); i++) {
            a = input.charAt(i);
            // Letters in the first half of either case move forward 13 and those in the second
            // half move back 13, so results stay inside the alphabet. The compound assignment
            // keeps a as a char.
            if (isLowerIn(a, 'a', 'm') || isLowerIn(a, 'A', 'M')) {
                a += 13;
            } else if (isLowerIn(a, 'n', 'z') || isLowerIn(a, 'N', 'Z')) {
                a -= 13;
            }
            result.append(a);
        }
        return result.toString();
    }

    public static String appendObjectAndChar(StringBuilder builder, Object value, char suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendObjectAndString(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String joinBuilder(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static void appendWithChar(StringBuilder builder, String first, char separator, String second) {
        builder.append(first).append(separator).append(second);
    }

    /**
     * initCause returns Throwable, hence the cast back; it throws IllegalStateException if the
     * exception already has a cause.
     */
    public static RemoteException newRemoteException(String message, Throwable cause) {
        return (RemoteException) new RemoteException(message).initCause(cause);
    }

    public static StringBuilder concatObjectWrapped(String prefix, Object value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder concatStrings(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder concatThreeStrings(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static String builderToString(RecyclerView recyclerView, StringBuilder builder) {
        return builder.toString();
    }

    /**
     * getCanonicalName is null for anonymous and local classes, and String.valueOf turns that into
     * the text "null". A null value throws.
     */
    public static String canonicalClassName(Object value) {
        return String.valueOf(value.getClass().getCanonicalName());
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatWithObject(String prefix, Object value) {
        return prefix + value;
    }

    public static String concat(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * For example, value 5, base 1, delta 2 and offset 3 give (5 - 1) * 2 + 3 = 11.
     */
    public static float computeTerm(float value, float base, float delta, float offset) {
        return (value - base) * delta + offset;
    }

    /**
     * Integer division truncates toward zero: coefficient 2, constant 3, result 11 and divisor 5
     * give (11 - 6) / 5 = 1. A divisor of 0 throws ArithmeticException.
     */
    public static int solveLinear(int coefficient, int constant, int result, int divisor) {
        return (result - coefficient * constant) / divisor;
    }

    /**
     * Compares offset with value, giving -1, 0 or 1 before factor is added. For example, value 5,
     * offset 3 and factor 10 give 9, and a null value throws on unboxing.
     */
    public static int offsetByCompare(Integer value, int offset, int factor) {
        return Integer.compare(offset, value) + factor;
    }

    /**
     * Same as offsetByCompare but with a Long; offset is widened to long first.
     */
    public static int offsetByLong(Long value, int offset, int factor) {
        return Long.compare(offset, value) + factor;
    }

    /**
     * A null value counts as the four characters of "null".
     */
    public static int stringLengthOffset(Object value, int offset) {
        return String.valueOf(value).length() + offset;
    }

    /**
     * The sum and the product wrap around on int overflow.
     */
    public static int hashScaled(String text, int offset, int factor) {
        return (text.hashCode() + offset) * factor;
    }

    public static void discardAppend(String prefix, Object value, String suffix) {
        new StringBuilder().append(prefix).append(value);
    }

    /**
     * True when c lies in the inclusive range min to max.
     */
    private static boolean isLowerIn(char c, char min, char max) {
        return (c >= min) && (c <= max);
    }
}
