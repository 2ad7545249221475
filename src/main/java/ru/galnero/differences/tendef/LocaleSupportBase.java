/*
 * Abstract holder of locale tables that answers LocalePolicy queries, with subclasses filling the
 * tables in initialize. Each query reads the fields directly, so the tables must be filled before
 * any query. While a table is still null, the isAllowed case that reads it throws
 * NullPointerException.
 */
package ru.galnero.differences.tendef;

import java.util.Map;
import java.util.Set;

/**
 * Abstract base for locale policy that holds shared state and defers
 * the filling of the locale tables to {@link #initialize()}.
 */
public abstract class LocaleSupportBase implements LocalePolicy {
    public Map<Language, Integer> languageIndex;
    public Map<Language, Integer> languageIndexMap;
    public Set<Language> supportedLanguages;
    public Set<Language> translatedLanguages;
    public Set<Language> localizedLanguages;
    public Map<Language, Language> fallbackLanguages;
    public Map<Language, Language> fallbackOverrides;

    /**
     * Fills the locale tables.
     */
    public abstract void initialize();

    @Override
    public boolean isAllowed(PlacementType type, Language language) {
        // Dispatches on the ordinal of PlacementType, so reordering that enum's constants changes
        // which table each type checks. Ordinals 5 and above return false.
        switch (type.ordinal()) {
            case 0:  return languageIndexMap.containsKey(language);
            case 1:  return languageIndex.containsKey(language);
            case 2:  return supportedLanguages.contains(language);
            case 3:  return localizedLanguages.contains(language);
            case 4:  return translatedLanguages.contains(language);
            default: return false;
        }
    }

    @Override
    public Language resolveFor(PlacementType type) {
        // Returns EN for every type; the argument is not read.
        return Language.EN;
    }

    @Override
    public Map<Language, Language> getFallbackMap() {
        // Hands out the map object itself, so changes made by a caller alter this policy's
        // fallbacks.
        return fallbackLanguages;
    }

    @Override
    public Map<Language, Language> getOverrideMap() {
        return fallbackOverrides;
    }
}
