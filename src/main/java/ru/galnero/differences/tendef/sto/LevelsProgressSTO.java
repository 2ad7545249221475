/*
 * Records which differences the player has found, using one bit per difference in a BitArray.
 * Difference diffId of level levelId sits at bit (levelId - 1) * 10 + diffId, so level 3,
 * difference 4 is bit 24. Marking a difference found grows the array as needed. Reading and
 * marking unfound never grow it. initDefault must run before the other methods, because
 * differencesStatus starts as null.
 */
package ru.galnero.differences.tendef.sto;

import ru.galnero.differences.tendef.sto.storage.DefaultSTO;
import ru.galnero.differences.tendef.sto.storage.IDefaultValuesProviderSTO;

public class LevelsProgressSTO extends DefaultSTO {
  public static final int DIFFS_PER_LEVEL = 10;

  public BitArray differencesStatus;

  public LevelsProgressSTO() {
  }

  public LevelsProgressSTO(String storageId) {
    super(storageId, null);
  }

  @Override
  public boolean checkForUpgrade() {
    return false;
  }

  @Override
  public void initDefault(final IDefaultValuesProviderSTO defaultValuesProvider) {
    differencesStatus = new BitArray();
  }

  public boolean isDiffFound(final int levelId, final int diffId) {
    // A bit that is out of range or has no word reads as not found.
    final Boolean value = differencesStatus.getIdxValue((levelId - 1) * DIFFS_PER_LEVEL + diffId);
    return value != null && value;
  }

  public boolean markDiffAsFound(final int levelId, final int diffId) {
    return differencesStatus.setIdxValue((levelId - 1) * DIFFS_PER_LEVEL + diffId, true, true);
  }

  public boolean markDiffAsUnfound(final int levelId, final int diffId) {
    // Returns false for a bit past the array's range instead of extending it.
    return differencesStatus.setIdxValue((levelId - 1) * DIFFS_PER_LEVEL + diffId, false, false);
  }

  public void reset() {
    // Zeroes every bit but keeps the array's size and maxIdx.
    differencesStatus.clearData();
  }

  /**
   * Writes only bits already set, so differences beyond the array's range are skipped instead of
   * causing failing writes.
   */
  public void resetLevel(final int levelId) {
    for (int idx = 0; idx < DIFFS_PER_LEVEL; idx++) {
      if (isDiffFound(levelId, idx)) {
        markDiffAsUnfound(levelId, idx);
      }
    }
  }
}
