/*
 * Holds what one download needs: its owner, kind, source url, destination and temporary files, a
 * preload flag, and callbacks for progress and result checks. release always drops the owner
 * reference; a hard release also drops both callbacks.
 */
package ru.galnero.differences.tendef;

import java.io.File;

/**
 * Mutable description of one download; responseCode starts at 0.
 */
public class DownloadTask
{
    public Object owner;
    public DownloadType type;
    public String url;
    public File file;
    public File tempFile;
    public boolean preloadOnly;
    public ProgressListener progressListener;
    public ResultPredicate resultPredicate;

    public int responseCode = 0;

    public enum DownloadType
    {
        INITIAL_PLAY_DOWNLOAD,
        AS_SKIPPED_DOWNLOAD,
        REPLAY_DOWNLOAD,
        INITIAL_PLAY_PREDOWNLOAD,
        AS_SKIPPED_PREDOWNLOAD,
        REPLAY_PREDOWNLOAD
    }

    public void release(boolean hard)
    {
        owner = null;

        // A soft release keeps progressListener and resultPredicate set; only a hard release
        // clears them.
        if (hard)
        {
            resultPredicate = null;
            progressListener = null;
        }

    }

    public DownloadTask(String tag, Object owner,
                        DownloadType type,
                        String url,
                        File file,
                        File tempFile,
                        boolean preloadOnly,
                        ProgressListener progressListener,
                        ResultPredicate resultPredicate)
    {
        this.owner = owner;
        this.type = type;
        this.url = url;
        this.file = file;
        this.tempFile = tempFile;
        this.preloadOnly = preloadOnly;
        this.progressListener = progressListener;
        this.resultPredicate = resultPredicate;
    }
}
