package ru.galnero.differences.tendef.sto;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.TextValue;
import ru.galnero.differences.tendef.sto.storage.DefaultSTO;
import ru.galnero.differences.tendef.sto.storage.IDefaultValuesProviderSTO;

/**
 * The status of every known level id, one bit per level and flag (level 1 is bit 0): played
 * (started), skipped, completed (all differences found), won't play, and downloaded (cleared again
 * when the level's files are deleted). The queries pick level ids by status; the first flag of each
 * leaves deprecated levels out. Whether a level is bundled, deprecated, and which resolutions it
 * has come from Apps.
 */
public class LevelsStatusSTO extends DefaultSTO {
  public BitArray played;
  public BitArray skipped;
  public BitArray completed;
  public BitArray wontPlay;
  public BitArray downloaded;

  /**
   * Which levels a query takes by where their files are; the Boolean "downloaded" filter of a
   * query then narrows the levels that are not bundled.
   */
  public enum LevelFilterMode {
    ANY,
    ANY_BUT_NOT_EMBEDDED,
    MARKED_AS_DOWNLOADED_OR_EMBEDDED,
    MARKED_AS_DOWNLOADED_NOT_EMBEDDED
  }

  public LevelsStatusSTO() {
  }

  public LevelsStatusSTO(String storageId, StateMarker stateMarker) {
    // The stateMarker argument is not passed on; super always gets null here.
    super(storageId, null);
  }

  @Override
  public boolean checkForUpgrade() {
    return false;
  }

  @Override
  public void initDefault(final IDefaultValuesProviderSTO defaultValuesProvider) {
    // All five arrays start empty, so no level id is known until extendTillLevelId or a set call
    // makes room for it.
    played = new BitArray();
    skipped = new BitArray();
    completed = new BitArray();
    wontPlay = new BitArray();
    downloaded = new BitArray();
  }

  public int getMaxLevelId() {
    // Level n is stored at index n - 1, so the last index plus one is the highest id: indexes 0..9
    // give 10. Reading only played is right because every array grows together.
    return played.getMaxIdx() + 1;
  }

  /**
   * Makes room for every level up to levelId; false when they are all known already.
   */
  public boolean extendTillLevelId(final int levelId) {
    boolean extended = false;
    for (BitArray flags : allFlags()) {
      // Uses |= rather than ||, so every array is extended even after an earlier one reports
      // growth. This keeps the five arrays the same length.
      extended |= flags.extendTillIdx(levelId - 1);
    }
    return extended;
  }

  public boolean markAsDownloaded(final int levelId, final boolean freshDownload) {
    return set(downloaded, levelId, true);
  }

  public boolean markAsDeleted(final int levelId) {
    return set(downloaded, levelId, false);
  }

  public boolean markAsPlayed(final int levelId) {
    return set(played, levelId, true);
  }

  public boolean markAsSkipped(final int levelId) {
    return set(skipped, levelId, true);
  }

  public boolean unmarkAsSkipped(final int levelId) {
    return set(skipped, levelId, false);
  }

  public boolean markAsFullyCompleted(final int levelId) {
    return set(completed, levelId, true);
  }

  public boolean markAsWontPlay(final int levelId) {
    return set(wontPlay, levelId, true);
  }

  public boolean isLevelDownloaded(final int levelId) {
    return is(downloaded, levelId);
  }

  public boolean isLevelMarkedAsPlayed(final int levelId) {
    return is(played, levelId);
  }

  /**
   * A level that was started and is neither finished, skipped nor put off.
   */
  public boolean isLevelResumePlayable(final int levelId, final boolean skipDeprecated) {
    return is(played, levelId) && !is(completed, levelId) && !is(skipped, levelId) && !is(wontPlay, levelId)
        && !(skipDeprecated && isDeprecated(levelId));
  }

  public EntryList getLevelIdsForInitialPlay(final boolean skipDeprecated, final LevelFilterMode mode, final Boolean isDownloaded) {
    final EntryList result = new EntryList();
    // Ids run from 1 up to and including the highest known one; getMaxLevelId is read again on
    // every pass.
    for (int levelId = 1; levelId <= getMaxLevelId(); levelId++) {
      if (isLevelInitiallyPlayable(levelId, skipDeprecated, mode, isDownloaded, null)) {
        result.add(levelId, Apps.getInstance().getLevelResolutionsForPlay(levelId));
      }
    }
    return result;
  }

  /**
   * A level never started, skipped or put off, whose files match the filters. When it is not,
   * reason (if given) tells why.
   */
  public boolean isLevelInitiallyPlayable(final int levelId, final boolean skipDeprecated, final LevelFilterMode mode,
                                          final Boolean isDownloaded, final TextValue reason) {
    // The completed flag is not checked here, only played, skipped and put off.
    if (is(played, levelId) || is(skipped, levelId) || is(wontPlay, levelId)) {
      return fail(reason, "already played, skipped or put off");
    }
    return isAvailable(levelId, skipDeprecated, mode, isDownloaded, reason);
  }

  /**
   * Levels played before, not skipped; levels put off only when wontPlayReplayable.
   */
  public EntryList getLevelIdsForReplay(final boolean skipDeprecated, final LevelFilterMode mode, final Boolean isDownloaded,
                                        final boolean wontPlayReplayable) {
    final EntryList result = new EntryList();
    for (int levelId = 1; levelId <= getMaxLevelId(); levelId++) {
      // Both checks get a null reason, so the list gives no account of the levels it leaves out.
      if (isReplayable(levelId, wontPlayReplayable, null) && isAvailable(levelId, skipDeprecated, mode, isDownloaded, null)) {
        result.add(levelId, Apps.getInstance().getLevelResolutionsForPlay(levelId));
      }
    }
    return result;
  }

  public boolean isLevelIdReplayableAfterDownload(final int levelId, final boolean skipDeprecated, final TextValue reason) {
    // A level put off counts as replayable here. Boolean.TRUE restricts levels that are not
    // bundled to those marked downloaded, which the mode already asks for.
    return isReplayable(levelId, true, reason)
        && isAvailable(levelId, skipDeprecated, LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE, reason);
  }

  /**
   * Skipped levels that are on the device (isLocal) or not (to download).
   */
  public EntryList getLevelIdsForPlayAfterSkip(final boolean skipDeprecated, final boolean isLocal) {
    // Local: bundled, or marked downloaded with isDownloaded true. Not local: not bundled and
    // isDownloaded false, so only levels still to be downloaded.
    return getSkipped(skipDeprecated, isLocal ? LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED : LevelFilterMode.ANY_BUT_NOT_EMBEDDED, isLocal);
  }

  public EntryList getLevelIdsForPlayAfterSkipNotEmbedded(final boolean skipDeprecated, final boolean isDownloaded) {
    // Only levels that are not bundled; isDownloaded chooses between those marked downloaded and
    // those not.
    return getSkipped(skipDeprecated, LevelFilterMode.ANY_BUT_NOT_EMBEDDED, isDownloaded);
  }

  public boolean isLevelPlayableAfterSkip(final int levelId, final boolean skipDeprecated, final boolean isLocal, final TextValue reason) {
    if (!is(skipped, levelId)) {
      return fail(reason, "not skipped");
    }
    return isAvailable(levelId, skipDeprecated,
        isLocal ? LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED : LevelFilterMode.ANY_BUT_NOT_EMBEDDED, isLocal, reason);
  }

  public int getDeprecatedCount() {
    int count = 0;
    for (int levelId = 1; levelId <= getMaxLevelId(); levelId++) {
      // Deprecation comes from Apps, one lookup per known id.
      if (isDeprecated(levelId)) {
        count++;
      }
    }
    return count;
  }

  public int getPlayedCount(final boolean skipDeprecated) {
    return count(played, skipDeprecated);
  }

  public int getSkippedCount(final boolean skipDeprecated) {
    return count(skipped, skipDeprecated);
  }

  private EntryList getSkipped(final boolean skipDeprecated, final LevelFilterMode mode, final boolean isDownloaded) {
    final EntryList result = new EntryList();
    for (int levelId = 1; levelId <= getMaxLevelId(); levelId++) {
      if (is(skipped, levelId) && isAvailable(levelId, skipDeprecated, mode, isDownloaded, null)) {
        result.add(levelId, Apps.getInstance().getLevelResolutionsForPlay(levelId));
      }
    }
    return result;
  }

  private boolean isReplayable(final int levelId, final boolean wontPlayReplayable, final TextValue reason) {
    // A skipped level is never replayable, even when it was also played.
    if (!is(played, levelId) || is(skipped, levelId)) {
      return fail(reason, "not played or skipped");
    }
    if (is(wontPlay, levelId) && !wontPlayReplayable) {
      return fail(reason, "put off");
    }
    return true;
  }

  /**
   * Whether a known level is left in by the deprecation rule and by where its files are: mode
   * first, then, for a level that is not bundled, isDownloaded (null takes either).
   */
  private boolean isAvailable(final int levelId, final boolean skipDeprecated, final LevelFilterMode mode,
                              final Boolean isDownloaded, final TextValue reason) {
    // The range check comes first, so ids beyond the arrays never reach Apps.
    if (levelId < 1 || levelId > getMaxLevelId()) {
      return fail(reason, "unknown level");
    }
    if (skipDeprecated && isDeprecated(levelId)) {
      return fail(reason, "deprecated");
    }
    // Whether a level is bundled comes from Apps; the downloaded flag is stored here.
    final boolean embedded = Apps.getInstance().isLevelBuiltIn(levelId);
    final boolean isLevelDownloaded = is(downloaded, levelId);
    boolean available;
    switch (mode) {
      case ANY_BUT_NOT_EMBEDDED:
        available = !embedded;
        break;
      case MARKED_AS_DOWNLOADED_OR_EMBEDDED:
        available = embedded || isLevelDownloaded;
        break;
      case MARKED_AS_DOWNLOADED_NOT_EMBEDDED:
        available = !embedded && isLevelDownloaded;
        break;
      default:
        // ANY keeps every level and leaves the narrowing to isDownloaded.
        available = true;
    }
    // The downloaded filter narrows only levels that are not bundled, and null skips it. For
    // example, MARKED_AS_DOWNLOADED_OR_EMBEDDED with FALSE leaves only bundled levels.
    if (available && !embedded && isDownloaded != null) {
      available = isLevelDownloaded == isDownloaded;
    }
    // fail runs only when the level is not available, and it always returns false.
    return available || fail(reason, "files not as asked");
  }

  private boolean isDeprecated(final int levelId) {
    return Apps.getInstance().isLevelDeprecated(levelId);
  }

  private int count(final BitArray flags, final boolean skipDeprecated) {
    int count = 0;
    for (Integer idx : flags.getIdxsOfTrue(1)) {
      if (!skipDeprecated || !isDeprecated(idx)) {
        count++;
      }
    }
    return count;
  }

  private boolean is(final BitArray flags, final int levelId) {
    // A null from getIdxValue reads as not set.
    final Boolean value = flags.getIdxValue(levelId - 1);
    return value != null && value;
  }

  /**
   * Stores the flag of a level, making room for it when needed; false for an invalid id.
   */
  private boolean set(final BitArray flags, final int levelId, final boolean value) {
    // Ids below 1 have no index; they are rejected before any array is extended.
    if (levelId < 1) {
      return false;
    }
    // Extends all five arrays, not just flags, so getMaxLevelId stays valid for every flag.
    extendTillLevelId(levelId);
    return flags.setIdxValue(levelId - 1, value, true);
  }

  private BitArray[] allFlags() {
    // A new flag array must be listed here, or it will not grow with the others.
    return new BitArray[] {played, skipped, completed, wontPlay, downloaded};
  }

  private static boolean fail(final TextValue reason, final String text) {
    // Callers that want only the boolean pass a null reason.
    if (reason != null) {
      reason.value = text;
    }
    return false;
  }
}
