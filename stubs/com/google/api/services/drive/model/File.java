// Stand-in for Google Drive API v3's file metadata (Drive can't be had here): id, name, media type
// and parent folder ids.
package com.google.api.services.drive.model;

import java.util.ArrayList;
import java.util.List;

/**
 * parents starts as an empty list in this stub; in the Drive model, unset fields give null.
 */
public class File {
    private String id;
    private String name;
    private String mimeType;
    private List<String> parents = new ArrayList<>();

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public List<String> getParents() {
        return parents;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }
}
