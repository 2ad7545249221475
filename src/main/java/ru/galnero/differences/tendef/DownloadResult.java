/*
 * Carries the outcome of one DownloadTask. The single-task constructor marks success, and the
 * three-argument constructor marks failure with an error and a numeric code. failure() builds a
 * failure with code 0. DownloadError gives each failure an id and marks the four server and host
 * errors retryable, while the disk, unzip and marking errors are not.
 */
package ru.galnero.differences.tendef;

public class DownloadResult<T extends DownloadTask>
{
    public T task;
    public DownloadError error;
    public boolean success;
    public int code;

    public enum DownloadError
    {
        NO_SUCH_FILE_ON_SERVER(10),
        SERVER_NOT_RESPONSE(11),
        UNKNOWN_HOST(12),
        UNDEFINED_DOWNLOAD_REASON(13),

        CANNOT_WRITE_TO_DISK(20),
        CANNOT_UNZIP(21),
        CANNOT_MARK_AS_DOWNLOADED(30);

        //***************
        // MEMBERS
        //***************

        public final int id;

        //***************
        // PRIVATE METHODS
        //***************

        private DownloadError(int id)
        {
            this.id = id;
        }

        //***************
        // PUBLIC METHODS
        //***************

        public boolean isRetryable()
        {
            // Ids 10 to 13 are retryable; ids 20, 21 and 30 are not.
            return  (this == NO_SUCH_FILE_ON_SERVER) ||
                    (this == SERVER_NOT_RESPONSE) ||
                    (this == UNKNOWN_HOST) ||
                    (this == UNDEFINED_DOWNLOAD_REASON);
        }

        public int getId()
        {
            return id;
        }
    }

    /**
     * Leaves task and error null, success false and code 0, through Java defaults.
     */
    public DownloadResult()
    {
    }

    public DownloadResult(T source)
    {
        task = source;
        success = true;
    }

    public DownloadResult(T source, DownloadError error, int code)
    {
        task = source;
        success = false;
        this.error = error;
        this.code = code;
    }

    public static DownloadResult failure(DownloadTask source, DownloadError error)
    {
        // Built with raw types, so callers receive an unchecked DownloadResult whose code is 0.
        return new DownloadResult(source, error, 0);
    }

    @Override
    public String toString()
    {
        // Delegates to Object, giving the class name and hash rather than any field values.
        return super.toString();
    }
}
