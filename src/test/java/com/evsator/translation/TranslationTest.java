/*
 * Tests Translation's string lookup across language switches, its character helpers and its list
 * of languages; all run on shared static state, which the @After method resets to the language in
 * the host's settings.
 */
package com.evsator.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import wt.Emulator;

public class TranslationTest {

    @After
    public void backToTheHostsLanguage() throws Exception {
        Translation.loadedLangauge = null;
        Translation.init(phone.Settings.get("language"));
    }

    @Test
    public void looksUpLangFileThenClassLanguageThenDefault() throws Exception {
        Emulator.host();
        Translation.loadedLangauge = null;
        Translation.init("LangNederlands.txt");
        assertEquals("Kaart", Translation.get(23));
        // The Lang file lacks id 48, so the English default supplies it.
        assertEquals("Back", Translation.get(48));
        assertEquals("N/A", Translation.get(204));

        Translation.init("TestLanguage");
        assertEquals("Abbrechen", Translation.get(1));
        // TestLanguage answers only id 1; other ids fall back to the default, not to the Dutch
        // file loaded before.
        assertEquals("Map", Translation.get(23));

        Translation.init("NoSuchLanguage");
        // An unknown name leaves only the default.
        assertEquals("Cancel", Translation.get(1));

        // back to the Lang file, which is already loaded
        Translation.init("LangNederlands.txt");
        assertEquals("Kaart", Translation.get(23));
    }

    @Test
    public void appliesTheCharacterMaps() throws Exception {
        Emulator.host();
        Translation.init("");
        // Accented letters map to their plain forms.
        assertEquals("cafe creme", Translation.doCharMap("café crème"));
        assertEquals("MAP 3", Translation.toUpper("map 3"));
    }

    @Test
    public void listsLangFilesAndDefault() throws Exception {
        Emulator.host();
        List names = Arrays.asList(Translation.getAvailableList());
        assertTrue(names.toString(), names.contains("LangNederlands.txt"));
        // Default is listed after every Lang file.
        assertEquals("Default", names.get(names.size() - 1));
    }
}
