/*
 * Decides which languages each placement type may use. It exposes override and fallback maps, a
 * resolver that returns a language for a type, and an allowance check for a type and language
 * pair.
 */
package ru.galnero.differences.tendef;

import java.util.Map;

public interface LocalePolicy
{
    static public enum PlacementType
    {
        COMMON,
        MOVIE,
        TEXT,
        RESOURCE,
        PROMO
    }

    Map<Language, Language> getOverrideMap();
    Map<Language, Language> getFallbackMap();

    Language resolveFor(PlacementType source_type);
    boolean isAllowed(PlacementType resource_type, Language language);
}
