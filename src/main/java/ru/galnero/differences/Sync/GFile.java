package ru.galnero.differences.Sync;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.Collections;

/**
 * The app's folder on the signed-in account's Drive, named after the package: found or created by
 * getFolderId, which keeps its id in "directorio", and filled by upload.
 */
public class GFile {
    /**
     * The MIME type Drive gives folders.
     */
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    /**
     * Returns the id of the app's folder, creating it when the Drive has none, or "" when no account
     * is signed in. A Drive failure is thrown.
     */
    public static String getFolderId(Context context) throws IOException {
        // Null when no account is signed in.
        Drive drive = getDrive(context);
        if (drive == null) {
            return "";
        }
        String name = context.getPackageName();
        // The name is matched across the whole Drive. When several folders match, the first one
        // listed is used.
        FileList folders = drive.files().list()
                .setQ("mimeType = '" + FOLDER_MIME_TYPE + "' and name = '" + name + "'").execute();
        String id;
        if (folders.getFiles().isEmpty()) {
            // Created with no parent, so the folder lands in the Drive root.
            id = drive.files().create(new File().setName(name).setMimeType(FOLDER_MIME_TYPE)).execute().getId();
        } else {
            id = folders.getFiles().get(0).getId();
        }
        // Stored so that later runs skip the lookup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("directorio", id).apply();
        return id;
    }

    /**
     * Writes data into the folder under name, replacing the content of the file of that name when
     * the folder has one.
     */
    public static void upload(Context context, String folderId, String name, String mimeType, byte[] data) throws IOException {
        Drive drive = getDrive(context);
        if (drive == null) {
            // Thrown rather than ignored, so the worker records it and retries.
            throw new IOException("No account is signed in");
        }
        ByteArrayContent content = new ByteArrayContent(mimeType, data);
        // The name is matched only inside the folder. When several files match, the first one
        // listed is replaced.
        FileList found = drive.files().list().setQ("name = '" + name + "' and '" + folderId + "' in parents").execute();
        if (found.getFiles().isEmpty()) {
            drive.files().create(new File().setName(name).setMimeType(mimeType).setParents(Collections.singletonList(folderId)), content).execute();
        } else {
            // Empty metadata keeps the file's name and type, and replaces only the content.
            drive.files().update(found.getFiles().get(0).getId(), new File(), content).execute();
        }
    }

    private static Drive getDrive(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account == null ? null : new Drive(account.getEmail());
    }
}
