/*
 * Adds to the generic download task the level identity (base name, slot and quality) and the
 * replay and initial flags. DownloadManager uses these to match and reuse tasks. reinitialize
 * reassigns owner, listeners, type and flags in place, keeping the URL and files. tryReuse calls
 * it only when the requested type is the download counterpart of this task's predownload type.
 */
package ru.galnero.differences.tendef;

import java.io.File;

public class LevelDownloadTask extends DownloadTask {
    /**
     * Callback given to the downloader when the task starts; DownloadManager assigns it.
     */
    public ResultPredicate listener;
    public String baseName;
    public int slot;

    public GameConstants.Resolution quality;
    public boolean replay;
    public boolean initial;

    public LevelDownloadTask(String baseName, int slot, GameConstants.Resolution quality, boolean replay, boolean initial, String id, Object owner, DownloadType downloadType, String url, File outputFile, File workDirectory, boolean allowRetry, ProgressListener progressListener, ResultPredicate resultPredicate) {
        super(id, owner, downloadType, url, outputFile, workDirectory, allowRetry, progressListener, resultPredicate);
        this.baseName = baseName;
        this.slot = slot;
        this.quality = quality;
        this.replay = replay;
        this.initial = initial;
    }

    public final void reinitialize(Object owner, DownloadType downloadType, boolean replay, boolean initial, ProgressListener progressListener, ResultPredicate resultPredicate) {
        this.owner = owner;
        this.progressListener = progressListener;
        this.resultPredicate = resultPredicate;
        this.type = downloadType;
        this.replay = replay;
        this.initial = initial;
    }

    // A predownload can be taken over by the matching download request.
    public boolean tryReuse(Object owner, DownloadType downloadType, boolean replay, boolean initial, ProgressListener progressListener, ResultPredicate resultPredicate) {
        // Only the three predownload-to-download pairs match. For example, a REPLAY_PREDOWNLOAD
        // task asked for by an INITIAL_PLAY_DOWNLOAD request returns false and stays unchanged.
        if ((this.type == DownloadType.INITIAL_PLAY_PREDOWNLOAD && downloadType == DownloadType.INITIAL_PLAY_DOWNLOAD)
                || (this.type == DownloadType.AS_SKIPPED_PREDOWNLOAD && downloadType == DownloadType.AS_SKIPPED_DOWNLOAD)
                || (this.type == DownloadType.REPLAY_PREDOWNLOAD && downloadType == DownloadType.REPLAY_DOWNLOAD)
        ) {
            reinitialize(owner, downloadType, replay, initial, progressListener, resultPredicate);
            return true;
        } else {
            return false;
        }
    }

}
