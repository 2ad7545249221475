package ru.galnero.differences.tendef.sto;

import ru.galnero.differences.tendef.QualityPair;
import ru.galnero.differences.tendef.GameConstants.Resolution;

public class IndexedEntry {
  public int index;

  public QualityPair resolutions;

  public IndexedEntry(final int index, final QualityPair resolutions) {
    this.index = index;
    this.resolutions = resolutions;
  }

  /**
   * Passes input through the resolutions; returns null when there are none.
   */
  public Resolution apply(final Resolution input) {
    if (resolutions != null) {
      return resolutions.resolve(input);
    }
    return null;
  }

  /**
   * False whenever resolutions is null, without calling into it.
   */
  public boolean hasResolution() {
    return resolutions != null && resolutions.hasAny();
  }

  public static IndexedEntry of(final int index, final QualityPair resolutions) {
    return new IndexedEntry(index, resolutions);
  }
}
