/*
 * Decides what follows a finished level download, based on its type: replay, after a skip, or
 * first play. A successful download is checked with the matching Apps test and, if playable, is
 * shown the matching way; only that case returns true. A level that turns out unplayable is marked
 * as tried, and the fragment moves on through showDownloadOrFinishSkipped. A failed download is
 * also marked as tried and goes the same way, unless incDownloadFailCount returns true.
 */
package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;

/**
 * Ends the download of the level to play. A level that can be played is shown and kept; one that
 * can't, or a failed download, goes to the next choice while retries are left, else to the
 * "unable to start" dialog. Returns whether the level is kept.
 */
public class DownloadPredicate implements ResultPredicate<DownloadResult> {
    public final GameFragment fragment;

    public DownloadPredicate(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean test(DownloadResult result) {
        LevelDownloadTask task = (LevelDownloadTask) result.task;
        int levelId = task.slot;
        // Once the fragment is detached, no screen is changed and only the result's success is
        // returned.
        if (!fragment.isAdded()) {
            return result.success;
        }
        if (result.success) {
            // reason starts empty and is handed to the playability check, then into the
            // not-playable result.
            TextValue reason = new TextValue("");
            boolean playable;
            if (task.type == DownloadTask.DownloadType.REPLAY_DOWNLOAD) {
                playable = Apps.getInstance().isLevelReplayableAfterDownload(levelId, reason);
            } else if (task.type == DownloadTask.DownloadType.AS_SKIPPED_DOWNLOAD) {
                playable = Apps.getInstance().isLevelPlayableAfterSkip(levelId, reason);
            } else {
                playable = Apps.getInstance().isLevelInitiallyPlayable(levelId, reason);
            }
            if (playable) {
                if (task.type == DownloadTask.DownloadType.REPLAY_DOWNLOAD) {
                    fragment.showLevelReplay(levelId, task.quality);
                } else if (task.type == DownloadTask.DownloadType.AS_SKIPPED_DOWNLOAD) {
                    fragment.showLevelAfterSkip(levelId, task.quality);
                } else {
                    fragment.showLevelInitial(levelId, task.quality);
                }
                return true;
            }
            fragment.addToAlreadyTried(GameFragment.LevelStage.TO_DOWNLOAD, levelId);
            // A download that succeeded is not a download failure, so the fail count starts over
            // here.
            fragment.resetDownloadFailCount();
            fragment.showDownloadOrFinishSkipped(GameFragment.LevelLoadResult.notPlayableAfterDownload(task.type.ordinal(), levelId, reason));
            return false;
        }
        fragment.addToAlreadyTried(GameFragment.LevelStage.TO_DOWNLOAD, levelId);
        // A true return sends the fragment to its first screen instead of to another level.
        if (fragment.incDownloadFailCount()) {
            fragment.setFirstScreen();
            return false;
        }
        fragment.resetDownloadFailCount();
        fragment.showDownloadOrFinishSkipped(new GameFragment.LevelLoadResult(
                GameFragment.LevelLoadResult.FailReason.ERROR_WHILE_DOWNLOADING, result.error, result.code));
        return false;
    }
}
