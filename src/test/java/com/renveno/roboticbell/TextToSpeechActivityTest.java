/*
 * Robolectric tests for the text-to-speech screen, opened from the main screen with a shadowed
 * engine that offers English (US) and Hindi. openScreen sets up the languages, starts the screen
 * and fires the engine's onInit by hand; type and click then drive the screen through the shared
 * field. The first test follows the whole path: speak at a chosen rate, translate, speak the
 * translation in the target locale, then save it as a WAV after storage permission is granted. The
 * second test covers the cases that only show a toast and leave the engine untouched.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechActivityTest {

    /**
     * Set by openScreen and used by type and click, so openScreen must run first in any test that
     * uses those helpers.
     */
    private TextToSpeechActivity screen;

    /**
     * Stops the main screen that openScreen started, along with anything it scheduled.
     */
    @After
    public void tearDown() {
        MainScreen.stop();
    }

    /** Opens the screen from the main screen's applifier button, with an engine that speaks English (US) and Hindi. */
    private ShadowTextToSpeech openScreen() throws Exception {
        // The languages must be registered before the screen builds its engine, or setting a
        // locale on that engine would fail.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hi", "IN"));
        MainActivity main = MainScreen.start();
        screen = MainScreen.open(main, R.id.lytApplifier, TextToSpeechActivity.class).get();
        // The screen's own engine is taken from its private tts field; the shadow does not call
        // onInit, so the test reports SUCCESS itself.
        ShadowTextToSpeech engine = shadowOf((TextToSpeech) ReflectionHelpers.getField(screen, "tts"));
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        MainScreen.idle(100);
        return engine;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Idling 100 ms after the click lets work posted by the handler run before the test checks its
     * result.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        MainScreen.idle(100);
    }

    @Test
    public void speaksTranslatesSpeaksTheTranslationAndSavesItAsWav() throws Exception {
        ShadowTextToSpeech engine = openScreen();
        type(R.id.etText, "Good morning");
        ((SeekBar) screen.findViewById(R.id.seekBarSpeed)).setProgress(150);

        click(R.id.btnSpeak);
        assertEquals("Good morning", engine.getLastSpokenText());
        assertEquals(Locale.US, engine.getCurrentLanguage());
        // A SeekBar progress of 150 reaches the engine as rate 150 in its params bundle.
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "tts"), "mParams")).getInt("rate"));

        click(R.id.btnTranslate);
        // The stub translator marks its output with the target language code, so a translation to
        // Hindi reads "[hi] Good morning".
        assertEquals("[hi] Good morning", ((EditText) screen.findViewById(R.id.etTranslated)).getText().toString());
        click(R.id.btnSpeakTranslated);
        assertEquals("[hi] Good morning", engine.getLastSpokenText());
        assertEquals(new Locale("hi", "IN"), engine.getCurrentLanguage());

        // The shadow's synthesize result must be set before Save is tapped, because the file is
        // written during that call.
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        click(R.id.btnDownload);
        // The first Save tap only asks for storage permission; the file is written once the
        // granted result is delivered with request code 100.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        MainScreen.idle(100);
        File wav = engine.getLastSynthesizeToFile();
        assertEquals("[hi] Good morning", engine.getLastSynthesizeToFileText());
        // The file is named tts_ followed by digits and saved in a Download folder.
        assertTrue(wav.getName().matches("tts_\\d+\\.wav") && wav.exists());
        assertEquals("Download", wav.getParentFile().getName());
        assertEquals("Audio saved to: " + wav.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // the engine reports the save done after synthesizeToFile has returned, as on a device: Save is enabled again
        engine.getUtteranceProgressListener().onDone("SAVE_UTTERANCE");
        assertTrue(screen.findViewById(R.id.btnDownload).isEnabled());
    }

    @Test
    public void emptyTextSameLanguageAndRefusedStorageAreSaidAsWritten() throws Exception {
        // Translate before the spinners have chosen a pair: no translator yet
        TextToSpeechActivity early = Robolectric.buildActivity(TextToSpeechActivity.class).create().get();
        ((EditText) early.findViewById(R.id.etText)).setText("Hello");
        early.findViewById(R.id.btnTranslate).performClick();
        assertEquals("Translator not initialized", ShadowToast.getTextOfLatestToast());

        ShadowTextToSpeech engine = openScreen();
        click(R.id.btnSpeak);
        assertEquals("Text is empty", ShadowToast.getTextOfLatestToast());
        click(R.id.btnTranslate);
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        // Neither empty-text case reached the engine, so nothing has been spoken.
        assertEquals(null, engine.getLastSpokenText());

        // the slowest speed is 0.1
        type(R.id.etText, "Hello");
        ((SeekBar) screen.findViewById(R.id.seekBarSpeed)).setProgress(5);
        click(R.id.btnSpeak);
        // Progress 5 is below the floor, so the rate becomes 10, the 0.1 minimum scaled by 100.
        assertEquals(10, ((Bundle) ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "tts"), "mParams")).getInt("rate"));

        // English (US) to English (UK): both "en", the old translator is closed and none is built
        ((Spinner) screen.findViewById(R.id.spinnerTargetLang)).setSelection(1);
        MainScreen.idle(100);
        click(R.id.btnTranslate);
        // With no translator built for two English variants, Translate shows the same toast as the
        // early screen and leaves the translated field empty.
        assertEquals("Translator not initialized", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.etTranslated)).getText().toString());

        click(R.id.btnDownload);
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // With permission refused, the screen shows a toast and never calls synthesizeToFile, so
        // no file is recorded.
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(null, engine.getLastSynthesizeToFile());
    }
}
