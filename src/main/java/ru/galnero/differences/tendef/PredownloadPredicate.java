package ru.galnero.differences.tendef;

/**
 * Ends a predownload: a level that arrived whole is kept for later.
 */
public class PredownloadPredicate implements ResultPredicate<DownloadResult> {
    public final GameFragment fragment;

    public PredownloadPredicate(GameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the success flag decides, so a failed download is never kept.
     */
    @Override
    public boolean test(DownloadResult result) {
        return result.success;
    }
}
