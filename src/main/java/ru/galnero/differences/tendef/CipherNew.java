package ru.galnero.differences.tendef;

/**
 * Decoding these hidden assets is not part of this source. decrypt refuses, so the callers' own
 * failure paths run (the built-in config and an empty level catalogue stay in use).
 */
public class CipherNew {
    /**
     * Always throws UnsupportedOperationException, so every caller has to handle that.
     */
    public static String decrypt(String input) {
        throw new UnsupportedOperationException("Decoding the hidden assets is not part of this source");
    }
}
