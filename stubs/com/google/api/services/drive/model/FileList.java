// Stand-in for Google Drive API v3's list result (Drive can't be had here): the files found.
package com.google.api.services.drive.model;

import java.util.ArrayList;
import java.util.List;

public class FileList {
    private final List<File> files = new ArrayList<>();

    /**
     * Never null in this stub, and there is no setFiles, unlike the Drive model.
     */
    public List<File> getFiles() {
        return files;
    }
}
