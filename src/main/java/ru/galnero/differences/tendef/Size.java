/*
 * Mutable width and height pair; toString keeps Object's default form.
 */
package ru.galnero.differences.tendef;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
