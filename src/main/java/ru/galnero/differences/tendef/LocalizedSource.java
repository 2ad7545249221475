/*
 * Chooses a display language and looks up localized strings. Language get and set calls go to a
 * LanguageStore, and key calls go to a StringSource. A LocalePolicy remaps, allows or replaces
 * each candidate, with fallbackLanguage as the last resort. probeLanguageFrom and
 * resolveDefaultLanguage pick a Language, and lookupString walks a chain of keys in a code-to-text
 * map. formatReleaseDates joins the two for the promo placement.
 */
package ru.galnero.differences.tendef;

import java.util.Map;

public abstract class LocalizedSource<M> implements LanguageStore, StringSource
{
    //---------------------
    // MEMBERS
    //---------------------

    public LanguageStore languageStore;
    public Language fallbackLanguage;
    public LocalePolicy localePolicy;
    public StringSource stringSource;
    public LanguageFilter sourceFilter;

    public String key;

    //---------------------
    // PUBLIC
    //---------------------

    public LocalizedSource(LanguageStore languageStore,
                           Language fallbackLanguage,
                           LocalePolicy localePolicy,
                           StringSource stringSource,
                           LanguageFilter sourceFilter,
                           String key)
    {
        this.languageStore = languageStore;
        this.fallbackLanguage = fallbackLanguage;
        this.localePolicy = localePolicy;
        this.stringSource = stringSource;
        this.sourceFilter = sourceFilter;
        this.key = key;
    }


    public Language probeLanguageFrom(LocalePolicy.PlacementType placementType, Map<Language, Language> fallbackRegistry)
    {
        Language curr = getLanguage();
        String current_language_str;

        // When the store holds no language, the code comes from the string source: the
        // app-language key for PROMO, the default key otherwise. An unknown code gives null.
        if (curr == null)
        {
            current_language_str = getKeyFor(placementType == LocalePolicy.PlacementType.PROMO);
            curr = Language.fromCode(current_language_str, null);
        }

        Language resulting_language =  curr;

        // The registry remaps the candidate; for example, with {FR to EN}, a stored FR becomes EN.
        if (fallbackRegistry != null && fallbackRegistry.containsKey(curr))
        {
            resulting_language = fallbackRegistry.get(curr);
        }

        if (!localePolicy.isAllowed(placementType, resulting_language))
        {
            // The policy's own choice for this placement replaces a disallowed candidate, and that
            // choice may itself be null.
            resulting_language = localePolicy.resolveFor(placementType);
        }

        // If fallbackLanguage is also null, the method returns null.
        if (resulting_language == null)
        {
            // "We cannot find suitable language. Lets use fallback one."
            resulting_language = fallbackLanguage;
        }

        return resulting_language;
    }


    /**
     * Returns the first non-null text from five probes, in this order: the language's code, the
     * policy's promo language, the promo key, the default key, then the fallback code. It returns
     * null when the map is null or every probe misses. A null language fails at the next line even
     * when the map is null.
     */
    public String lookupString(Language language, Map<String, String> sourceMap)
    {
        String result;
        String current_language_str = language.code.toLowerCase();

        if (sourceMap == null)
        {
            result = null;
        }
        else
        {
            // probe a string for specified language code

            result = sourceMap.get(current_language_str);

            if (result == null)
            {
                // probe a string for default promo

                Language def_promo = localePolicy.resolveFor(LocalePolicy.PlacementType.PROMO);
                // A policy that resolves no promo language goes on to the keys below.
                result = def_promo == null ? null : sourceMap.get(def_promo.code);
            }

            if (result == null)
            {
                // probe a string for promo key

                String lang = getKeyFor(true);
                result = sourceMap.get(lang);
            }

            if (result == null)
            {
                // probe a string for default key

                String lang = getKeyFor(false);
                result = sourceMap.get(lang);
            }

            // Example: map {"en":"Hi"}, language DE, no promo language and keys "ru" give "Hi"
            // when the fallback is EN. A null fallbackLanguage throws here.
            if (result == null)
            {
                // probe default string (key of fallback language)

                result = sourceMap.get(fallbackLanguage.code);
            }
        }

        return result;
    }

    public String formatReleaseDates(Map<String, String> stringMap)
    {
        // Passes no registry, so unlike getPromoLanguage it skips the policy's fallback map and
        // can return a different language.
        Language resulting_language = probeLanguageFrom(LocalePolicy.PlacementType.PROMO, null);
        return lookupString(resulting_language, stringMap);
    }

    @Override
    public void setLanguage(Language language)
    {
        languageStore.setLanguage(language);
    }

    @Override
    public Language getLanguage()
    {
        return languageStore.getLanguage();
    }

    public Language getPromoLanguage()
    {
        // Uses the policy's fallback map as the remapping registry for the promo placement.
        return probeLanguageFrom(LocalePolicy.PlacementType.PROMO, localePolicy.getFallbackMap());
    }

    /**
     * Ignores the stored language. It tries the default key and then the app-language key, remaps
     * through the override map held in the local fallbackMap, checks the result against COMMON,
     * and ends with fallbackLanguage.
     */
    public Language resolveDefaultLanguage()
    {
        Language result = null;

        String root_language_str = getKeyFor(false);
        result = Language.fromCode(root_language_str, null);

        if (result == null)
        {
            String app_language_str = getKeyFor(true);
            result = Language.fromCode(app_language_str, null);
        }

        Map<Language, Language> fallbackMap = localePolicy.getOverrideMap();

        if (fallbackMap != null && fallbackMap.containsKey(result))
        {
            result = fallbackMap.get(result);
        }

        if (!localePolicy.isAllowed(LocalePolicy.PlacementType.COMMON, result))
        {
            // "Language doesn't allowed. Set suitable language."
            result = localePolicy.resolveFor(LocalePolicy.PlacementType.COMMON);
        }

        if (result == null)
        {
            // "We cannot find suitable language. Lets use fallback one."
            result = fallbackLanguage;
        }

        return result;
    }

    // -----------------------------------« StringSource »---------------------------------------------
    @Override
    public String getKey()
    {
        // Pure delegation to stringSource, as is getKeyFor below.
        return stringSource.getKey();
    }

    @Override
    public String getKeyFor(boolean use_app_language)
    {
        return stringSource.getKeyFor(use_app_language);
    }

}
