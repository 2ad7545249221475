/*
 * A tile backed by an index entry and its entry list. The id comes from the entry's index, and
 * resolution lookups go through the entry's resolutions.
 */
package ru.galnero.differences.tendef;

import ru.galnero.differences.tendef.sto.EntryList;
import ru.galnero.differences.tendef.sto.IndexedEntry;

public class Tile extends BaseTile {

    public IndexedEntry spec;
    public EntryList items;

    public Tile(IndexedEntry spec, EntryList items, int startIndex) {
        // A null items list passes null indices to the base constructor.
        super(spec.index, items != null ? items.indices : null, startIndex);
        this.spec = spec;
        this.items = items;
    }

    /**
     * Returns null when there is no spec or resolutions to choose a resolution.
     */
    public GameConstants.Resolution resolveQuality(GameConstants.Resolution resolution) {
        if (spec != null && spec.resolutions != null) {
            return spec.resolutions.resolve(resolution);
        }
        return null;
    }

    /**
     * True only when a spec is present and its hasResolution check passes.
     */
    public boolean isValid() {
        return spec != null && spec.hasResolution();
    }
}
