/*
 * Built from a Size; its toString uses Object's default form.
 */
package ru.galnero.differences.tendef;

import androidx.annotation.NonNull;

public class SizeLabel {
    public SizeLabel(Size size) {
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }
}
