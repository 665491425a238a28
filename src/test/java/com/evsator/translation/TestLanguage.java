package com.evsator.translation;

/**
 * A class language for the test: one string of its own.
 */
public class TestLanguage implements Language {
    public String get(int stringId) {
        // Null for every other id, so TranslationTest expects Default's string.
        return stringId == 1 ? "Abbrechen" : null;
    }
}
