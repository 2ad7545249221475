/*
 * Stores a growable sequence of bits packed into 32-bit Integer words held in a list, with maxIdx
 * marking the highest valid bit index (-1 when there are none). Every read and write goes through
 * getWord, which maps a bit index to its word and, on request, grows the list through
 * extendTillIdx. getIdxValue and setIdxValue then mask the single bit inside that word. Counting
 * and index queries scan bits 0 to maxIdx, and reduceTillIdx shrinks that range and can also drop
 * trailing words and zero leftover bits.
 */
package ru.galnero.differences.tendef.sto;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public class BitArray implements IMarkerGsonSerializable {
  public static final int BIT_COUNT = 32;

  /**
   * Reverses the string, then right-pads it with '0' to BIT_COUNT characters, e.g. "110" becomes
   * "011" followed by 29 zeros; a string longer than 32 comes back reversed but not truncated.
   */
  public static String reverseStr(final String str) {
    String result = "";
    for (int idx = str.length() - 1; idx >= 0; idx--) {
      result += str.charAt(idx);
    }
    // pad with zeros up to a full word
    for (int check = result.length(); check < BIT_COUNT; check++) {
      result = result + "0";
    }
    return result;
  }

  /**
   * Carries a word's value together with its position in array so setIdxValue can write the
   * changed value back to the same slot.
   */
  public class Word {
    public Integer value;
    public int wordIndex;

    public Word(final Integer value, final int wordIndex) {
      this.value = value;
      this.wordIndex = wordIndex;
    }
  }

  /**
   * Bit i lives in element i / 32 at position i % 32.
   */
  public List<Integer> array = new ArrayList<>();
  /**
   * The list can hold more words than maxIdx needs, for example after reduceTillIdx without
   * clearing.
   */
  public int maxIdx = -1;

  /**
   * Returns null for a negative index, for an index past maxIdx when extension is off, and when
   * the word slot is missing or null; with extension on, an out-of-range index first grows the
   * array.
   */
  public final Word getWord(
      final int bitIdx,
      final boolean extendIfOutOfBounds
  ) {
    if (bitIdx < 0) return null;
    if (isIdxOutOfBounds(bitIdx)) {
      if (!extendIfOutOfBounds || !extendTillIdx(bitIdx)) {
        return null;
      }
    }
    final int idx = bitIdx / BIT_COUNT;
    if (idx >= array.size()) {
      return null;
    }
    final Integer value = array.get(idx);
    return value == null ? null : new Word(value, idx);
  }

  /**
   * Replaces the list with the same number of zero words, so every bit reads false while maxIdx
   * stays unchanged.
   */
  public void clearData() {
    final int currentSize = array.size();
    array = new ArrayList<>();
    for (int idx = 0; idx < currentSize; idx++) {
      array.add(0);
    }
  }

  /**
   * Acts only when toIdx is non-negative and past maxIdx: it appends zero words until word toIdx /
   * 32 exists (toIdx 70 needs 3 words) and sets maxIdx to toIdx.
   */
  public boolean extendTillIdx(final int toIdx) {
    if (isIdxOutOfBounds(toIdx) && toIdx >= 0) {
      final int currentSize = array.size();
      final int newSize = toIdx / BIT_COUNT + 1;
      if (newSize > currentSize) {
        for (int idx = 0; idx < newSize - currentSize; idx++) {
          array.add(0);
        }
      }
      maxIdx = toIdx;
      return true;
    }
    return false;
  }

  /**
   * A null value counts bits whose word lookup returned null; otherwise it counts the bits equal
   * to value.
   */
  public int getCountOf(final Boolean value) {
    int result = 0;
    for (int idx = 0; idx <= maxIdx; idx++) {
      final Boolean bit = getIdxValue(idx);
      if (bit != null) {
        if (value != null && bit.booleanValue() == value.booleanValue()) {
          result++;
        }
      } else {
        if (value == null) {
          result++;
        }
      }
    }
    return result;
  }
  public int getCountOfTrue() {
    return getCountOf(true);
  }

  /**
   * Each reported index is shifted by startIdxOffset, so an offset of 1 reports bit 0 as 1.
   */
  public List<Integer> getIdxsOfTrue(final int startIdxOffset) {
    return getIdxsOf(true, startIdxOffset);
  }

  public List<Integer> getIdxsOf(final Boolean value, final int startIdxOffset) {
    final List<Integer> result = new ArrayList<>();
    for (int idx = 0; idx <= maxIdx; idx++) {
      final Boolean bit = getIdxValue(idx);
      if (bit != null) {
        if (value != null && bit.booleanValue() == value.booleanValue()) {
          result.add(idx + startIdxOffset);
        }
      } else {
        if (value == null) {
          result.add(idx + startIdxOffset);
        }
      }
    }
    return result;
  }

  /**
   * Null means out of bounds or no word; otherwise the bit at bitIdx % BIT_COUNT, e.g. bit 70 is
   * bit 6 of word 2.
   */
  public Boolean getIdxValue(final int bitIdx) {
    final Word word = getWord(bitIdx, false);
    if (word == null) return null;
    final int bitInWord = bitIdx % BIT_COUNT;
    // Shift binds tighter than &, so this masks (1 << bitInWord); for bit 31 the mask is negative,
    // but the non-zero test still holds.
    return (1 << bitInWord & word.value) != 0;
  }

  public int getMaxIdx() {
    return maxIdx;
  }

  public boolean isIdxInBounds(final int idx) {
    return idx >= 0 && idx <= maxIdx;
  }

  public boolean isIdxOutOfBounds(final int idx) {
    return !isIdxInBounds(idx);
  }

  /**
   * -1 empties the logical range, and also the list when clearing. Any other toIdx must already be
   * in bounds. E.g. toIdx 40 with maxIdx 100 keeps 2 words and zeroes bits 41..63. The loop stops
   * at bit 64 because that word was removed.
   */
  public boolean reduceTillIdx(
      final int toIdx,
      final boolean clearMarkersAtTheEnd
  ) {
    if (toIdx == -1) {
      if (clearMarkersAtTheEnd) {
        array = new ArrayList<>();
      }
      maxIdx = toIdx;
      return true;
    }
    if (toIdx < 0 || !isIdxInBounds(toIdx)) {
      return false;
    }
    if (clearMarkersAtTheEnd) {
      final int newSize = toIdx / BIT_COUNT + 1;
      if (array.size() > newSize) {
        array = array.subList(0, newSize);
      }
      for (int idx = toIdx + 1; idx < toIdx + BIT_COUNT; idx++) {
        if (!setIdxValue(idx, false, false)) break;
      }
    }
    maxIdx = toIdx;
    return true;
  }

  /**
   * Sets or clears one bit and writes the word back. For example, idx 33 set to true on a zero
   * word makes word 1 equal to 2. Returns false when getWord yields null.
   */
  public boolean setIdxValue(final int idx, final boolean value, final boolean extendIfOutOfBounds) {
    final Word word = getWord(idx, extendIfOutOfBounds);
    if (word == null) return false;
    final int bitInWord = idx % BIT_COUNT;
    final int maskedField = value ? 1 << bitInWord | word.value : ~(1 << bitInWord) & word.value;
    array.set(word.wordIndex, maskedField);
    return true;
  }

  @NonNull
  @Override
  public String toString() {
    // Gives Object's default text, not the bit contents.
    return super.toString();
  }
}
