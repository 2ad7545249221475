package ru.galnero.differences.tendef.sto;

import ru.galnero.differences.tendef.QualityPair;
import ru.galnero.differences.tendef.GameConstants.Resolution;

public class IndexedEntry {
  public int index;

  public QualityPair handler;

  public IndexedEntry(final int index, final QualityPair handler) {
    this.index = index;
    this.handler = handler;
  }

  /**
   * Passes input through the handler; returns null when there is no handler.
   */
  public Resolution apply(final Resolution input) {
    if (handler != null) {
      return handler.resolve(input);
    }
    return null;
  }

  /**
   * False whenever handler is null, without calling into it.
   */
  public boolean isDone() {
    return handler != null && handler.hasAny();
  }

  public static IndexedEntry of(final int index, final QualityPair handler) {
    return new IndexedEntry(index, handler);
  }
}
