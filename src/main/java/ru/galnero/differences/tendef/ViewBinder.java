/*
 * Specializes LocalizedSource for View subtypes M. The constructor reorders its arguments, passing
 * language second as the superclass expects.
 */
package ru.galnero.differences.tendef;

import android.view.View;

public class ViewBinder<M extends View> extends LocalizedSource<M> {

    public ViewBinder(LanguageStore languageStore, LocalePolicy policy, StringSource source,
                      LanguageFilter languageFilter, String resourceName, Language language) {
        super(languageStore, language, policy, source, languageFilter, resourceName);
    }

}
