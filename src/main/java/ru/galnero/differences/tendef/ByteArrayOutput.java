package ru.galnero.differences.tendef;

import java.io.ByteArrayOutputStream;

/**
 * A growing in-memory byte buffer.
 */
public class ByteArrayOutput extends ByteArrayOutputStream {
    /**
     * size is only the starting capacity; the buffer grows past it.
     */
    public ByteArrayOutput(int size) {
        super(size);
    }
}
