package ru.galnero.differences.tendef;

/**
 * Get and set pair for the currently chosen Language.
 */
public interface LanguageStore
{
    void setLanguage(Language language);

    Language getLanguage();
}
