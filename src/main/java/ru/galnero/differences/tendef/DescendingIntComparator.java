/*
 * Orders integers from largest to smallest, so sorting 3, 9, 5 gives 9, 5, 3, and equal values
 * compare as zero.
 */
package ru.galnero.differences.tendef;

import java.util.Comparator;

public class DescendingIntComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer first, Integer second) {
        if (first > second) {
            return -1;
        } else if (first < second) {
            return 1;
        } else {
            return 0;
        }
    }
}
