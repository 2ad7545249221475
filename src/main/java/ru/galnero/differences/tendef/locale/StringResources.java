package ru.galnero.differences.tendef.locale;

import java.util.HashMap;
import java.util.Map;

/**
 * One text in several languages: language code to text.
 */
public class StringResources implements IMarkerGsonSerializable {
    /**
     * Keyed by language code; starts empty, and a language with no entry gets null from get.
     */
    public Map<String, String> texts = new HashMap<>();
}
