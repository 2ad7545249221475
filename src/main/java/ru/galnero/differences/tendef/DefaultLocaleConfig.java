/*
 * Fills the locale tables of LocaleSupportBase for seven languages. The constructor calls
 * initialize, which is guarded by a flag, so a second call leaves the existing tables untouched.
 * All seven languages are supported and localized, but only EN and RU are translated. The other
 * five fall back to EN, and the override map is left empty but non-null.
 */
package ru.galnero.differences.tendef;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Default locale tables.
 * Secondary languages fall back to EN.
 */
public class DefaultLocaleConfig extends LocaleSupportBase {

    public boolean initialized = false;

    public DefaultLocaleConfig() {
        initialize();
    }

    @Override
    public void initialize() {
        // The field initializer setting initialized to false runs before the constructor body, so
        // the constructor's call proceeds and fills the tables.
        if (initialized) return;
        initialized = true;
        languageIndexMap = new HashMap<>();
        languageIndexMap.put(Language.EN, 0);
        languageIndexMap.put(Language.RU, 1);
        languageIndexMap.put(Language.IT, 2);
        languageIndexMap.put(Language.DE, 3);
        languageIndexMap.put(Language.FR, 4);
        languageIndexMap.put(Language.ES, 5);
        // ES and PT both get index 5, so the index cannot tell them apart. The seven languages
        // share the six values 0 to 5.
        languageIndexMap.put(Language.PT, 5);
        // languageIndex and languageIndexMap refer to the same map, so cases 0 and 1 of isAllowed
        // give the same answer for this class.
        languageIndex = languageIndexMap;

        Language en = Language.EN;
        Language ru = Language.RU;
        Language it = Language.IT;
        Language de = Language.DE;
        Language fr = Language.FR;
        Language es = Language.ES;
        Language pt = Language.PT;

        supportedLanguages = new HashSet<>();
        supportedLanguages.add(en);
        supportedLanguages.add(ru);
        supportedLanguages.add(it);
        supportedLanguages.add(de);
        supportedLanguages.add(fr);
        supportedLanguages.add(es);
        supportedLanguages.add(pt);

        localizedLanguages = new HashSet<>();
        localizedLanguages.add(en);
        localizedLanguages.add(ru);
        localizedLanguages.add(it);
        localizedLanguages.add(de);
        localizedLanguages.add(fr);
        localizedLanguages.add(es);
        localizedLanguages.add(pt);

        translatedLanguages = new HashSet<>();
        translatedLanguages.add(en);
        translatedLanguages.add(ru);

        fallbackLanguages = new HashMap<>();
        fallbackLanguages.put(it, en);
        fallbackLanguages.put(de, en);
        fallbackLanguages.put(fr, en);
        fallbackLanguages.put(es, en);
        fallbackLanguages.put(pt, en);

        fallbackOverrides = new HashMap<>();
    }
}
