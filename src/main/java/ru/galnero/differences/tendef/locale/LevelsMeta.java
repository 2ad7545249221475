package ru.galnero.differences.tendef.locale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Catalogue of levels, read with GSON: one entry per level id (licence, author, site and quality
 * ids) and the authors by id. parseLevelsMeta builds the lookups after parsing; until then, or when
 * nothing was parsed, the catalogue is empty.
 */
public class LevelsMeta implements IMarkerGsonSerializable {
    /**
     * These start empty so an unparsed catalogue reads as empty; a JSON null still replaces them
     * with null.
     */
    public List<LevelMeta> levels = new ArrayList<>();
    public List<AuthorMeta> authors = new ArrayList<>();

    /**
     * transient keeps these out of GSON; parseLevelsMeta builds them.
     */
    public transient Map<Integer, LevelMeta> levelsById = new HashMap<>();
    public transient Map<Integer, AuthorMeta> authorsById = new HashMap<>();
    public transient int maxLevelId = -1;

    public void parseLevelsMeta() {
        // The maps are rebuilt from scratch, so calling this again drops stale entries.
        levelsById = new HashMap<>();
        authorsById = new HashMap<>();
        maxLevelId = -1;
        if (levels != null) {
            for (LevelMeta meta : levels) {
                // A duplicate id keeps the last entry.
                levelsById.put(meta.i, meta);
                // Ids 3, 7 and 5 give 7; -1 means there are no levels.
                maxLevelId = Math.max(maxLevelId, meta.i);
            }
        }
        if (authors != null) {
            for (AuthorMeta author : authors) {
                authorsById.put(author.i, author);
            }
        }
    }

    public int getMaxLevelId() {
        return maxLevelId;
    }

    public int getLevelsCount() {
        // This counts distinct ids, so it can be below maxLevelId + 1.
        return levelsById.size();
    }

    /**
     * True when the level is in this catalogue.
     */
    public boolean isExists(int levelId) {
        return levelsById.containsKey(levelId);
    }

    public LevelMeta getLevelMeta(int levelId) {
        return levelsById.get(levelId);
    }

    public Set<Integer> getLevelsIds() {
        return levelsById.keySet();
    }

    public AuthorMeta getAuthorMeta(int authorId) {
        return authorsById.get(authorId);
    }

    /**
     * One level: id i, licence l, author a, site s and quality q.
     */
    public static class LevelMeta implements IMarkerGsonSerializable {
        public int i;
        public int l;
        public int a;
        public int s;
        public int q;

        public int getLicenseId() {
            return l;
        }

        public int getAuthorId() {
            return a;
        }

        public int getSiteId() {
            return s;
        }

        public int getQuality() {
            return q;
        }
    }

    /**
     * One author: id i and name n.
     */
    public static class AuthorMeta implements IMarkerGsonSerializable {
        public int i;
        public String n;

        public String getN() {
            return n;
        }
    }
}
