/*
 * Reads the device's primary locale from the resource configuration and turns it into string keys.
 * getKey returns the country code. getKeyFor collapses a fixed set of three-letter language codes
 * to "ru" and otherwise returns the locale's language. On API 24 and later, both methods use
 * getLocales().get(0), falling back to the deprecated locale field when that call throws. Failures
 * never escape: getKey falls back to "" and getKeyFor to "en".
 */
package ru.galnero.differences.tendef;

import android.content.Context;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocaleProvider implements StringSource {

    /**
     * Matched against Locale.getISO3Language() lowercased, so entries must be lowercase
     * three-letter codes.
     */
    public static Set<String> supportedLanguages = new HashSet<>();
    public static Map<String, Set<String>> languageGroups = new HashMap<>();

    static {
        supportedLanguages.add("rus");
        supportedLanguages.add("bel");
        supportedLanguages.add("blr");
        supportedLanguages.add("kaz");
        supportedLanguages.add("kir");
        supportedLanguages.add("kgz");
        supportedLanguages.add("ukr");
        supportedLanguages.add("uzb");
        supportedLanguages.add("tgk");

        // The group holds the same set instance, not a copy, so a change through either reference
        // shows in both.
        languageGroups.put("ru", supportedLanguages);
    }

    public Context context;

    public LocaleProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getKey() {
        Locale locale = null;

        // Configuration.getLocales exists from API 24. Below that, the single deprecated locale
        // field is the only source.
        if (Build.VERSION.SDK_INT < 24) {
            try {
                locale = context.getResources().getConfiguration().locale;
            } catch (Exception ignored) {
            }
        } else {
            try {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } catch (Exception e) {
                // The fallback read runs before the original exception is recorded. If it also
                // fails, locale stays null and the method returns "".
                try {
                    locale = context.getResources().getConfiguration().locale;
                } catch (Exception ignored) {
                }
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (locale != null) {
            try {
                // Locale.getCountry returns "" for a locale with no country, such as plain "en",
                // so "" can mean either no country or no locale.
                return locale.getCountry();
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public String getKeyFor(boolean multi) {
        Locale locale = null;

        if (Build.VERSION.SDK_INT < 24) {
            try {
                locale = context.getResources().getConfiguration().locale;
            } catch (Exception ignored) {
            }

        } else {
            try {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } catch (Exception e) {
                try {
                    locale = context.getResources().getConfiguration().locale;
                } catch (Exception ignored) {
                }
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (locale != null) {
            try {
                // Example: Locale("uk","UA") gives "ukr", which is in the set, so the result is
                // "ru". Locale("de","DE") gives "deu", which is not, so the result is "de".
                // getISO3Language throws MissingResourceException when no three-letter code
                // exists, and that case lands in the "en" fallback.
                String iso = locale.getISO3Language().toLowerCase();

                if (supportedLanguages.contains(iso)) {
                    return "ru";
                } else {
                    return locale.getLanguage();
                }

            } catch (Exception e) {
                return "en";
            }

        } else {
            return "en";
        }
    }

}
