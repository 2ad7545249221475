/*
 * Holds up to two resolutions and picks one, falling back to the other when the preferred slot is
 * null.
 */
package ru.galnero.differences.tendef;

public class QualityPair {
    public GameConstants.Resolution first;
    public GameConstants.Resolution second;

    public QualityPair(GameConstants.Resolution low, GameConstants.Resolution high) {
        this.first = low;
        this.second = high;
    }

    public GameConstants.Resolution resolve(GameConstants.Resolution resolution) {
        // Dispatches on the ordinal: the first constant prefers the low slot, the second prefers
        // the high slot, and any other gives null.
        switch (resolution.ordinal()) {
            case 0:
                return pick(false);
            case 1:
                return pick(true);
            default:
                return null;
        }
    }

    public GameConstants.Resolution pick(boolean preferHigh) {
        if (preferHigh) {
            // Returns null only when both slots are null; for example, (low, null) with preferHigh
            // returns low.
            return this.second != null ? this.second : this.first;
        }
        return this.first != null ? this.first : this.second;
    }

    public boolean hasAny() {
        return this.first != null || this.second != null;
    }
}
