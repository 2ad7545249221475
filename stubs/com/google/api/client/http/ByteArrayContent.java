// Stand-in for the Google API client's in-memory upload content (Drive can't be had here): the
// bytes of a file to upload and their media type.
package com.google.api.client.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayContent {
    private final String type;
    private final byte[] array;

    public ByteArrayContent(String type, byte[] array) {
        this.type = type;
        this.array = array;
    }

    public String getType() {
        return type;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(array);
    }
}
