package ru.galnero.differences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saving of downloaded level images.
 */
public class FileUtils {

    /**
     * Writes the stream to dest, creating its folder, and closes the stream. On failure the
     * exception is recorded, a partial file removed and false returned.
     */
    public static boolean newSave(InputStream in, File dest) {
        File parent = dest.getParentFile();
        // If mkdirs fails, opening the output throws and the catch below handles it.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Taking in into the try closes it on every path, failure included.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // No truncated image is left at dest.
            dest.delete();
            return false;
        }
    }
}
