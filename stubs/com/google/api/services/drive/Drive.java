// Stand-in for the Google Drive API v3 client (Drive can't be had here). Each account's folders and
// files live in a directory on this machine, <drive.dir>/<account>/<id>/, the metadata in
// meta.properties and the bytes in content; the system property drive.dir defaults to
// <java.io.tmpdir>/drive. Only the calls GFile makes: files().list().setQ(q) (clauses
// "name = '...'", "mimeType = '...'" and "'<id>' in parents" joined by " and "), files().create
// and files().update, each run by execute().
package com.google.api.services.drive;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

public class Drive {
    private final java.io.File home;

    /**
     * Built from an account name with files on local disk, unlike the Drive client, which is built
     * from an HTTP transport and talks to the Drive service.
     */
    public Drive(String accountName) {
        String dir = System.getProperty("drive.dir", new java.io.File(System.getProperty("java.io.tmpdir"), "drive").getPath());
        home = new java.io.File(dir, accountName);
    }

    public Files files() {
        return new Files();
    }

    private File read(String id) throws IOException {
        java.io.File meta = new java.io.File(new java.io.File(home, id), "meta.properties");
        if (!meta.isFile()) {
            throw new FileNotFoundException("File not found: " + id);
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(meta)) {
            p.load(in);
        }
        File file = new File().setId(id).setName(p.getProperty("name")).setMimeType(p.getProperty("mimeType"));
        String parents = p.getProperty("parents", "");
        file.getParents().addAll(parents.isEmpty() ? Arrays.<String>asList() : Arrays.asList(parents.split(",")));
        return file;
    }

    private File write(File file, ByteArrayContent content) throws IOException {
        java.io.File dir = new java.io.File(home, file.getId());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot write " + dir);
        }
        Properties p = new Properties();
        p.setProperty("name", file.getName() == null ? "" : file.getName());
        p.setProperty("mimeType", file.getMimeType() == null ? "" : file.getMimeType());
        StringBuilder parents = new StringBuilder();
        for (String parent : file.getParents()) {
            parents.append(parents.length() == 0 ? "" : ",").append(parent);
        }
        p.setProperty("parents", parents.toString());
        try (OutputStream out = new FileOutputStream(new java.io.File(dir, "meta.properties"))) {
            p.store(out, null);
        }
        if (content != null) {
            try (InputStream in = content.getInputStream(); OutputStream out = new FileOutputStream(new java.io.File(dir, "content"))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
        return file;
    }

    private static boolean matches(File file, String q) throws IOException {
        for (String clause : q.split(" and ")) {
            clause = clause.trim();
            if (clause.endsWith(" in parents")) {
                if (!file.getParents().contains(unquote(clause.substring(0, clause.length() - " in parents".length())))) {
                    return false;
                }
            } else if (clause.startsWith("name = ")) {
                if (!unquote(clause.substring("name = ".length())).equals(file.getName())) {
                    return false;
                }
            } else if (clause.startsWith("mimeType = ")) {
                if (!unquote(clause.substring("mimeType = ".length())).equals(file.getMimeType())) {
                    return false;
                }
            } else if (!clause.isEmpty()) {
                // Only the three clause forms are understood here. Any other throws, while Drive
                // also accepts forms such as "or", "contains" and "trashed".
                throw new IOException("Invalid query: " + clause);
            }
        }
        return true;
    }

    private static String unquote(String value) throws IOException {
        value = value.trim();
        if (value.length() < 2 || !value.startsWith("'") || !value.endsWith("'")) {
            throw new IOException("Invalid value: " + value);
        }
        return value.substring(1, value.length() - 1).replace("\\'", "'");
    }

    public class Files {
        public List list() {
            return new List();
        }

        public Create create(File metadata) {
            return new Create(metadata, null);
        }

        public Create create(File metadata, ByteArrayContent content) {
            return new Create(metadata, content);
        }

        public Update update(String fileId, File metadata, ByteArrayContent content) {
            return new Update(fileId, metadata, content);
        }

        public class List {
            private String q = "";

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            /**
             * Returns every match in one FileList, in directory order, with no paging and no
             * trashed state, unlike Drive, which pages results.
             */
            public FileList execute() throws IOException {
                FileList result = new FileList();
                java.io.File[] dirs = home.listFiles();
                if (dirs != null) {
                    for (java.io.File dir : dirs) {
                        File file = read(dir.getName());
                        if (matches(file, q)) {
                            result.getFiles().add(file);
                        }
                    }
                }
                return result;
            }
        }

        public class Create {
            private final File metadata;
            private final ByteArrayContent content;

            Create(File metadata, ByteArrayContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            public File execute() throws IOException {
                for (String parent : metadata.getParents()) {
                    read(parent);
                }
                File file = new File().setId(UUID.randomUUID().toString().replace("-", "")).setName(metadata.getName())
                        .setMimeType(metadata.getMimeType() != null ? metadata.getMimeType() : content == null ? null : content.getType());
                file.getParents().addAll(metadata.getParents());
                return write(file, content);
            }
        }

        public class Update {
            private final String fileId;
            private final File metadata;
            private final ByteArrayContent content;

            Update(String fileId, File metadata, ByteArrayContent content) {
                this.fileId = fileId;
                this.metadata = metadata;
                this.content = content;
            }

            /**
             * Only a new name is applied; a mime type in the metadata is ignored here, while Drive
             * would update it.
             */
            public File execute() throws IOException {
                File file = read(fileId);
                if (metadata.getName() != null) {
                    file.setName(metadata.getName());
                }
                return write(file, content);
            }
        }
    }
}
