/*
 * Static file and string helpers. openFileOutput validates an existing target, or creates its
 * parent folders, before opening a stream. writeBytes uses it to replace a file's content.
 * probeWritable writes, then deletes, a small probe file to test a folder. hasFreeSpace compares
 * the free bytes with a requirement. sha1Hex hex-encodes a SHA-1 digest through kHexChars, and
 * concatXored and reverse transform characters.
 */
package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicLong;

public class FileUtils
{
    /**
     * Uppercase hex digits, indexed by a nibble value from 0 to 15.
     */
    public static final char[] kHexChars =

            new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    static public FileOutputStream openFileOutput(File file, boolean append) throws IOException
    {
        // An existing target must be a regular, writable file; otherwise an IOException naming the
        // path is thrown.
        if (file.exists())
        {
            if (file.isDirectory())
            {
                throw new IOException(StringUtils.concat("File '", file, "' exists but is a directory"));
            }

            if (!file.canWrite())
            {
                throw new IOException(StringUtils.concat("File '", file, "' cannot be written to"));
            }
        }
        else
        {
            File parent = file.getParentFile();

            // The parent is null for a bare relative name, and the file is then opened without
            // creating any folder.
            if (parent != null)
            {
                // mkdirs returns false when the folder already exists, so the isDirectory check
                // tells an existing folder apart from a real failure.
                if (!parent.mkdirs() && !parent.isDirectory())
                {
                    throw new IOException(StringUtils.concat("Directory '", parent, "' could not be created"));
                }
            }
        }

        // With append false, any existing content is truncated.
        return new FileOutputStream(file, append);
    }

    /**
     * Writes the whole array, replacing any existing content; errors are recorded and thrown on.
     */
    static public void writeBytes(File destination, byte [] sourceData) throws IOException
    {
        FileOutputStream os = null;
        // A null array fails here, outside the try, so that NullPointerException is not recorded.
        int bytesCount = sourceData.length;

        try
        {
            os = openFileOutput(destination, false);
            os.write(sourceData, 0, bytesCount);
            // This close is on the success path; after a failed write, the catch closes the stream
            // instead.
            os.close();
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (Exception closeError)
                {
                    FirebaseCrashlytics.getInstance().recordException(closeError);
                    os.close();
                }
            }
            // The original exception is thrown on after it has been recorded.
            throw e;
        }
    }

    public static String sha1Hex(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");

        // The value is hashed as UTF-8, and the 20-byte digest yields 40 uppercase hex characters.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        digest.update(bytes, 0, bytes.length);
        bytes = digest.digest();

        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++)
        {
            // Masking stops sign extension: byte 0xA7 becomes 167, not -89, and maps to 'A' then
            // '7'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = kHexChars[v >>> 4];
            hexChars[j * 2 + 1] = kHexChars[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * XORs each character with its own string's length, then joins the parts in order. For
     * example, "ab" has length 2, so 'a' (97) becomes 99 ('c'). Applying it again restores the
     * input, and empty strings add nothing.
     */
    static public String concatXored(String [] strings)
    {
        String result = "";

        for (String string : strings)
        {
            int len = string.length();
            char [] c = string.toCharArray();

            for(int i = 0; i < c.length; i++)
            {
                // The compound ^= casts the result back to char implicitly.
                c[i] ^= len;
            }

            String part = String.valueOf(c);
            result = StringUtils.concat(result, part);
        }

        return result;
    }

    static public boolean probeWritable(File path, long write_probe_count)
    {
        try
        {
            // A negative count clamps to 0 and writes an empty probe. A count above the int range
            // can wrap to a negative value when cast, and the outer catch then returns false.
            int capacity = (int)Math.max(0, write_probe_count);
            byte [] data = new byte[capacity];

            // The guard avoids indexing an empty array. With capacity 1, all three marks land on
            // index 0 and 'M' is written last.
            if (capacity > 0)
            {
                data[0] = 'X';
                data[capacity/2] = '7';
                data[capacity-1] = 'M';
            }

            // Uses a fixed name in the given folder, so an existing file with that name is
            // overwritten and then deleted.
            File probe = new File(path, "tewr.tmp");

            boolean writable = true;

            try
            {
                // writeBytes records a failed open or write and throws it on to this catch.
                writeBytes(probe, data);
            }
            catch (Exception e)
            {
                writable = false;
            }

            try
            {
                // Runs even after a failed write, so a partly written probe is removed; the result
                // of delete is ignored.
                probe.delete();
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return writable;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    static public boolean hasFreeSpace(File folder, long required_space, AtomicLong actual_free_space)
    {
        boolean result = false;

        // A zero or negative requirement passes without touching the disk or actual_free_space.
        if (required_space <= 0)
        {
            result = true;
        }
        else
        {
            try
            {
                long free_space = folder.getFreeSpace();
                // File.getFreeSpace returns 0 for a path that names no partition, so a missing
                // folder fails any positive requirement. A null actual_free_space throws here and
                // the result stays false.
                actual_free_space.set(free_space);
                result = free_space >= required_space;
            }
            catch (Exception e)
            {
                // do nothing
            }
        }

        return result;
    }


    /**
     * Copies the characters from last to first: "abc" becomes "cba". A surrogate pair ends up in
     * the wrong order.
     */
    static public String reverse(String source)
    {
        StringBuilder strbuilder = new StringBuilder();

        for(int i = 0; i < source.length(); i++)
        {
            strbuilder.append(source.charAt(source.length() - 1 - i));
        }

        return strbuilder.toString();

    }

    /**
     * Read only by the hidden name of the download cache (DownloadManager.cacheDirName); it gives a
     * plain empty value.
     */
    static public String pathSegment(String source)
    {
        return "";
    }


}
