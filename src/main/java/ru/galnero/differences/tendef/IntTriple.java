/*
 * Mutable holder of three int values that can travel as a Payload.
 */
package ru.galnero.differences.tendef;

public class IntTriple implements Payload {
    public int first;
    public int second;
    public int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

}
