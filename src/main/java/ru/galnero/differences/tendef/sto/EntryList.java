/*
 * Collects IndexedEntry objects in insertion order and keeps a parallel list of their indices, so
 * position i in both lists describes the same entry as long as changes go through add and addAll.
 */
package ru.galnero.differences.tendef.sto;

import java.util.ArrayList;
import java.util.List;

import ru.galnero.differences.tendef.QualityPair;

public class EntryList {
  public List<Integer> indices = new ArrayList<>();
  public List<IndexedEntry> entries = new ArrayList<>();

  public void add(final int index, final QualityPair resolutions) {
    final IndexedEntry entry = IndexedEntry.of(index, resolutions);
    entries.add(entry);
    indices.add(entry.index);
  }

  /**
   * A null or empty source adds nothing; the same entry objects are appended, not copies.
   */
  public void addAll(final EntryList list) {
    if (list != null && !list.isEmpty()) {
      for (final IndexedEntry entry : list.entries) {
        entries.add(entry);
        indices.add(entry.index);
      }
    }
  }

  public int size() {
    return entries.size();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }
}
