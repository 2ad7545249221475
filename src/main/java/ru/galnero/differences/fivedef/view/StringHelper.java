/*
 * Static helpers that build strings with a StringBuilder or by concatenation, used for messages
 * such as SoundLoader's load error.
 */
package ru.galnero.differences.fivedef.view;

import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {
    /**
     * The appending methods change the passed builder and return its whole content, earlier text
     * included: a builder holding "a", given 5 and "b", returns "a5b" and keeps that text.
     */
    public static String appendIntAndString(StringBuilder sb, int n, String s) {
        sb.append(n);
        sb.append(s);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }

    public static String appendThreeStrings(StringBuilder sb, String s1, String s2, String s3) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        return sb.toString();
    }

    public static String appendFourStrings(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
        return sb.toString();
    }

    /**
     * Adds the parser's own position description first, so a message tells where in the XML input
     * it refers to.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String s) {
        sb.append(parser.getPositionDescription());
        sb.append(s);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    /**
     * These two append without returning anything, so the caller reads the builder afterwards.
     */
    public static void appendWithChar(StringBuilder sb, String s1, char c, String s2) {
        sb.append(s1);
        sb.append(c);
        sb.append(s2);
    }

    public static void appendFourStringsTo(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
    }

    public static int sumOfFour(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /**
     * Multiplies before dividing, and integer division truncates: 7, 3, 2, 1 gives 21 / 2 = 10,
     * plus 1 is 11; a c of zero throws ArithmeticException, and a large a * b can overflow.
     */
    public static int multiplyDivideAdd(int a, int b, int c, int d) {
        return (a * b / c) + d;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    /**
     * The manager is turned into text by its toString.
     */
    public static String concatWithManager(String prefix, FragmentManager manager, String suffix) {
        return prefix + manager + suffix;
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String suffixWithInt(int intVal, String a, int count) {
        return a + count;
    }

    public static String concatFiveMixed(int i, String a, int j, String b, int count) {
        return a + j + b + count;
    }

    public static String builderToString(RecyclerView recycler, StringBuilder sb) {
        return sb.toString();
    }

    public static String concatStringWithInt(String a, int b) {
        return a + b;
    }
}
