/*
 * Robolectric tests that open the settings screen from a running main screen through an
 * AppUnderTest host. Each test drives one control, checks the preference it writes by reading it
 * back through BoardSerialHelper, and then checks the place that uses it: the restarted layout,
 * the AI request, the generated script and its speech rate, installers, dialogs and toasts. Some
 * tests reset BoardSerialHelper's static fields before starting the main screen again, so that the
 * new start has to take its values from the stored preferences. The host is built before each test
 * and stopped after it, so no test sees another's screens, stub servers or played-file list.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.audio.SymbolEncoder;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Holds the app, the stub cloud server, the list of played paths and the screen helpers for
     * the current test; it is replaced before every test.
     */
    private AppUnderTest host;

    @Before
    public void setUp() throws Exception {
        host = new AppUnderTest();
    }

    /**
     * Stopping the host after each test ends its screens and stub servers before the next setUp
     * builds a new one.
     */
    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Reads what was persisted rather than what a widget shows, so each assert proves the setting
     * reached storage.
     */
    private String setting(String key) {
        return BoardSerialHelper.readPreference(key, host.app);
    }

    /**
     * Checks that exactly one page is VISIBLE per tab, the page whose index matches the tab's, and
     * that every other page is GONE rather than INVISIBLE.
     */
    @Test
    public void tabsShowTheirPages() {
        SettingsActivity settings = host.openSettings(host.startMain());
        TabLayout tabs = settings.findViewById(R.id.tabLayoutSettings);
        int[] pages = {R.id.pageGeneral, R.id.pageDisplay, R.id.pageHardware, R.id.pageAI};
        // The order starts on tab 3 and ends on tab 0, so every select() moves away from the
        // currently selected tab. Selecting the already-selected tab is a reselect in TabLayout
        // and would not switch pages.
        for (int tab : new int[] {3, 1, 2, 0}) {
            tabs.getTabAt(tab).select();
            for (int page = 0; page < pages.length; page++) {
                assertEquals("tab " + tab + " page " + page, page == tab ? View.VISIBLE : View.GONE,
                        settings.findViewById(pages[page]).getVisibility());
            }
        }
    }

    @Test
    public void landscapeIsSavedAndRestartOpensTheLandscapeLayout() {
        MainActivity main = host.startMain();
        assertNotNull(main.findViewById(R.id.analogClock));
        SettingsActivity settings = host.openSettings(main);

        // The landscape radio button saves the choice and restarts the app; clickUntilExit returns
        // the intent that restart fires.
        Intent restart = host.clickUntilExit(settings.findViewById(R.id.rbLandscape));
        assertEquals("landscape", setting("screen_orientation"));
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Starting from that intent checks that the saved value is applied at launch: the other
        // layout has theclock but no analogClock, and the orientation is forced to landscape.
        MainActivity again = host.startMain(restart);
        assertNotNull(again.findViewById(R.id.theclock));
        assertNull(again.findViewById(R.id.analogClock));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
    }

    @Test
    public void apiKeyKeptOnLeavingTheFieldUsedByTheAiAndShownAgain() throws Exception {
        MainActivity main = host.startMain();
        SettingsActivity settings = host.openSettings(main);
        ((TabLayout) settings.findViewById(R.id.tabLayoutSettings)).getTabAt(3).select();
        EditText key = settings.findViewById(R.id.txtApiKey);
        // Focus then clearFocus is what saves the key, and the stored value is trimmed, so "
        // stub-ai-key-demo01 " becomes "stub-ai-key-demo01".
        key.requestFocus();
        key.setText(" stub-ai-key-demo01 ");
        key.clearFocus();
        assertEquals("stub-ai-key-demo01", setting(BoardSerialHelper.apiKeyParamName));

        // a blank key is not saved, also when the screen is left
        key.setText("  ");
        // A whitespace-only key must not overwrite the stored one, whether the field loses focus
        // or the screen pauses.
        settings.onPause();
        assertEquals("stub-ai-key-demo01", setting(BoardSerialHelper.apiKeyParamName));

        // The AI screen reads the stored key; the stub server's request log shows it sent as the
        // key query parameter.
        AIActivity ai = host.open(main.findViewById(R.id.btnAI), AIActivity.class);
        ((EditText) ai.findViewById(R.id.promptInput)).setText("Say good morning");
        ai.findViewById(R.id.sendButton).performClick();
        TextView reply = ai.findViewById(R.id.responseText);
        host.await("the AI reply", () -> reply.getText().toString().startsWith("Reply to a prompt"));
        assertTrue(host.cloud.requests().toString().contains("generateContent?key=stub-ai-key-demo01"));

        SettingsActivity reopened = host.openSettings(main);
        assertEquals("stub-ai-key-demo01", ((EditText) reopened.findViewById(R.id.txtApiKey)).getText().toString());
        // The get-key button fires an ACTION_VIEW intent for a web page and does not open another
        // screen of the app.
        reopened.findViewById(R.id.btnGetApiKey).performClick();
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://aistudio.google.com/app/api-keys", page.getDataString());
    }

    @Test
    public void providerAndSpeechSpeedAreSavedAndUsedByTheScripts() throws Exception {
        host.write("aiwisdom.json", new String(Files.readAllBytes(new File("stubs/data/wisdom.json").toPath()), "UTF-8"));
        // Puts the scheduled entry six hours ahead of now, wrapping past midnight; at 20:xx the
        // hour becomes (20 + 6) % 24 = 2, giving "05,0200,...".
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 6) % 24;
        File part = host.write(String.format("rb_regular/REGULAR/05,%02d00,SMTWTFS,Assembly,AB/01 talk.ai", hour),
                "{\"topic\":\"health tips\",\"language\":\"en\"}");
        // The key is saved before the main screen starts because script generation on the first
        // minute tick calls the cloud with it.
        BoardSerialHelper.saveSetting(BoardSerialHelper.apiKeyParamName, "stub-ai-key-demo01", host.app);
        MainActivity main = host.startMain();

        SettingsActivity settings = host.openSettings(main);
        ((Spinner) settings.findViewById(R.id.spnLLM)).setSelection(1);
        SeekBar speed = settings.findViewById(R.id.seekBarSpeed);
        speed.setProgress(80);
        // setProgress alone does not save the speed; the screen saves it in onStopTrackingTouch,
        // so the test calls the listener itself through the shadow.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        host.idle(100);
        assertEquals("Groq", setting(BoardSerialHelper.defaultLlmModelKey));
        assertEquals("80", setting(BoardSerialHelper.speechSpeedKey));

        // the next start reads them; its minute tick makes the script
        BoardSerialHelper.defaultLlmModel = "";
        BoardSerialHelper.speechSpeed = "1";
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", host.app);
        host.startMain();
        // The WAV's path is derived from the .ai part's path by buildTempName, so its existence
        // shows that this script was generated.
        File wav = new File(PaScriptGenerator.buildTempName(part.getAbsolutePath(), ".wav"));
        host.await("the script's WAV", wav::exists);
        assertTrue(host.cloud.requests().toString().contains("POST /openai/v1/chat/completions"));
        // The rate is read from the params bundle of the newest TextToSpeech instance; 80 matches
        // the stored speed, not the value 1 the static field was reset to.
        android.os.Bundle params = ReflectionHelpers.getField(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(80, params.getInt(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void switchesAreSavedAndTakeEffectAtTheNextStart() {
        MainActivity main = host.startMain();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.singlebell).getVisibility());
        SettingsActivity settings = host.openSettings(main);
        // Each click toggles one switch: three switches turn on (YES), and the weekday theme,
        // which starts on, turns off (NO).
        for (int id : new int[] {R.id.swManualButtons, R.id.swMetallicClock, R.id.swWeekdayClockTheme, R.id.swUsePublicrb_regular}) {
            settings.findViewById(id).performClick();
        }
        assertEquals("YES", setting(BoardSerialHelper.buttonsVisibilityKey));
        assertEquals("YES", setting(BoardSerialHelper.clockStyleKey));
        assertEquals("NO", setting(BoardSerialHelper.weekdayThemeKey));
        assertEquals("YES", setting("USE_PUBLIC_rb_regular"));

        // a new process: the helper's values as declared
        BoardSerialHelper.manualButtonsVisible = false;
        BoardSerialHelper.metallicClockStyle = false;
        BoardSerialHelper.weekdayTheme = true;
        MainActivity again = host.startMain();
        assertEquals(View.VISIBLE, again.findViewById(R.id.singlebell).getVisibility());
        // The metallic clock style is what builds the dial bitmap, and the weekday theme being off
        // gives the plain white background.
        assertNotNull(ReflectionHelpers.getField(again.findViewById(R.id.analogClock), "dialBitmap"));
        View root = ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(again.getColor(R.color.colorWhite), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(Environment.getExternalStorageDirectory() + "/rb_regular", BoardSerialHelper.regularDir);
    }

    @Test
    public void demoButtonPlaysItsClipCopiedFromRaw() throws Exception {
        SettingsActivity settings = host.openSettings(host.startMain());
        // the button copies into the common folder as it stands at the tap (it then moves it to external storage)
        File clip = new File(BoardSerialHelper.commonDir, "maldemo.mp3");
        assertFalse(clip.exists());
        settings.findViewById(R.id.btnDemoMal).performClick();
        // Equal byte length with the raw resource shows the whole clip was copied before it was
        // played.
        assertEquals(settings.getResources().openRawResource(R.raw.maldemo).readAllBytes().length, clip.length());
        host.await("playing " + clip, () -> host.played.contains(clip.getPath()));
    }

    @Test
    public void timeTableUpdateAndRemoteDesktopOpenTheirPagesAndInstallers() throws Exception {
        SettingsActivity settings = host.openSettings(host.startMain());
        settings.findViewById(R.id.btnSetTimeTable).performClick();
        assertEquals("http://www.bell.vendor.example/admin", shadowOf(host.app).getNextStartedActivity().getDataString());

        // Keeping the previous dialog lets the wait end only when a new dialog appears, not on one
        // left over from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.btnUpdateApp).performClick();
        host.await("the update offer", () -> ShadowDialog.getLatestDialog() != before);
        androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app is saved under a fixed name while the stub serves a versioned file; the sizes
        // are compared in assertInstallerOpened.
        assertInstallerOpened("roboticbell.apk", "roboticbell-1.230.apk");

        settings.findViewById(R.id.btnInstallRemoteDesktop).performClick();
        assertInstallerOpened("remotedesktop.apk", "remotedesktop.apk");
    }

    @Test
    public void updateAppSaysUpToDateOrThatItCouldNotCheck() throws Exception {
        SettingsActivity settings = host.openSettings(host.startMain());
        // A private stub server whose version.json reports version 1.221 (code 22) is used for
        // both rounds.
        File data = java.nio.file.Files.createTempDirectory("cloud").toFile();
        Files.write(new File(data, "version.json").toPath(), "{\"version_code\": 22, \"version_name\": \"1.221\", \"file\": \"x.apk\"}".getBytes());
        stubs.CloudServer same = new stubs.CloudServer(data).start(0);
        // The first round reaches the server and gets "App is up to date (1.221)"; before the
        // second round the server is stopped, so the same tap must fail and show the
        // could-not-check toast.
        String[] toasts = {"App is up to date (1.221)", "Could not check for updates"};
        for (String toast : toasts) {
            BoardSerialHelper.appBaseUrl = same.rbappUrl();
            if (toast.startsWith("Could")) same.stop();
            settings.findViewById(R.id.btnUpdateApp).performClick();
            host.await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * Polls until the app starts an activity, using a one-element array because the lambda cannot
     * assign a local. It then checks the package-archive MIME type, a content URI from the app's
     * file provider that ends in the file name, and a downloaded file as long as the stub's served
     * file.
     */
    private void assertInstallerOpened(String fileName, String served) throws Exception {
        Intent[] install = new Intent[1];
        host.await("the installer for " + fileName, () -> (install[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.renveno.roboticbell.fileprovider", install[0].getData().toString()
                .substring(0, "content://com.renveno.roboticbell.fileprovider".length()));
        assertTrue(install[0].getData().toString().endsWith("/" + fileName));
        assertEquals(new File("stubs/data/downloads", served).length(), new File(host.app.getFilesDir(), fileName).length());
    }

    @Test
    public void viewLogShowsTheNewest300NewestFirstAndClearAsksThenDeletes() {
        MainActivity main = host.startMain();
        SettingsActivity settings = host.openSettings(main);
        File log = new File(host.app.getFilesDir(), "logs/log.csv");
        // Deleting the log first gives the empty case, which shows a toast instead of a dialog.
        log.delete();
        settings.findViewById(R.id.btnViewLog).performClick();
        assertEquals("No activity logged yet.", ShadowToast.getTextOfLatestToast());

        // With 305 entries the dialog keeps the 300 newest, newest first, so it runs from entry
        // 305 down to entry 6 (305 - 300 + 1).
        for (int i = 1; i <= 305; i++) MainActivity.appendLog(main, "entry " + i);
        settings.findViewById(R.id.btnViewLog).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activity Log (300 newest)", shadowOf(dialog).getTitle().toString());
        String shown = ((TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
        // Each entry is shown as a date-time line, the message, then a blank line.
        assertTrue(shown, shown.matches("(?s)[0-9-]+ [0-9:]+\nentry 305\n\n.*\nentry 6\n\n"));

        // The neutral button only opens the confirmation; the file is still there until the
        // positive button of that second dialog is pressed.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.idle(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear activity log?", shadowOf(confirm).getTitle().toString());
        assertTrue(log.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
        assertFalse(log.exists());
    }

    @Test
    public void serialNumberAndLicenceKeyAreShown() throws Exception {
        BoardSerialHelper.saveSetting("MAC_ADDRESS", "0a:1b:2c:3d:4e:5f", host.app);
        host.write("rb_common/license.txt", "RB-LICENCE-0001");
        SettingsActivity settings = host.openSettings(host.startMain());
        assertEquals("0a:1b:2c:3d:4e:5f", ((TextView) settings.findViewById(R.id.txtSerialNo)).getText().toString());
        EditText licence = settings.findViewById(R.id.txtLicenceKey);
        assertEquals("RB-LICENCE-0001", licence.getText().toString().trim());

        // as written: the eleventh tap shows the code made from the serial number
        for (int tap = 1; tap <= 10; tap++) licence.performClick();
        assertEquals("RB-LICENCE-0001", licence.getText().toString().trim());
        licence.performClick();
        assertEquals(SymbolEncoder.encodeText("0a:1b:2c:3d:4e:5f"), licence.getText().toString());
    }

    @Test
    public void birthdayWishPlaysRestartRestartsAndTheInstitutionIsShown() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", host.app);
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTION", "Demo Public School", host.app);
        File music = host.write("bwm_DEMO01.mp3", "ID3 birthday music");
        SettingsActivity settings = host.openSettings(host.startMain());
        assertEquals("DEMO01", ((TextView) settings.findViewById(R.id.txtInstCode)).getText().toString());
        assertEquals("Demo Public School", ((TextView) settings.findViewById(R.id.txtInstitution)).getText().toString());

        settings.findViewById(R.id.btnPlayBirthdayWish).performClick();
        host.await("the birthday music", () -> host.played.contains(music.getPath()));

        // The restart button relaunches the main screen with FLAG_ACTIVITY_CLEAR_TASK, so the old
        // task, settings included, is cleared.
        Intent restart = host.clickUntilExit(settings.findViewById(R.id.btnRestartApp));
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
