/*
 * Robolectric tests of the screens reached from the miscellaneous menu. They cover navigation,
 * emergency clips looping on the shared main player, and birthday announcements spoken by
 * text-to-speech over looping music. They also cover a web page with a progress bar, and local
 * amplifier switches whose commands reach the board. MainScreen starts the home activity, opens
 * screens by clicking views, runs time, and returns the board traffic as text that the tests
 * search. Private fields such as "tts" and "bgmPlayer" are read by reflection to reach the speech
 * engine and music player.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.announce.Birthday;
import app.announce.StudentSync;
import app.audio.PlaybackTask;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so shared screen and board state does not
        // carry into the next test.
        MainScreen.stop();
    }

    @Test
    public void miscellaneousOpensFromHomeTickerAndOtsImageAndOpensItsFourScreens() throws Exception {
        // Three different views must each open the miscellaneous screen; only the last controller
        // is kept for the sub-screens.
        MainActivity main = MainScreen.start();
        MainScreen.open(main, R.id.txtMarquee, MiscellaneousActivity.class);
        MainScreen.open(main, R.id.imgOneTimeSchedules, MiscellaneousActivity.class);
        MiscellaneousActivity misc = MainScreen.open(main, R.id.btnHome, MiscellaneousActivity.class).get();

        assertNotNull(MainScreen.open(misc, R.id.btnBirthdayWish, BirthdaywishActivity.class).get());
        assertNotNull(MainScreen.open(misc, R.id.btnMaanKiBaat, MaanKiBaatActivity.class).get());
        assertNotNull(MainScreen.open(misc, R.id.btnApplifyLocal, ApplifyLocal.class).get());
        RoundedAndroidButton round = MainScreen.open(misc, R.id.btnRoundedButton, RoundedAndroidButton.class).get();
        // The content frame's first child is the circle layout, its first child is the button, and
        // the button's second child is the "Bell" label.
        ViewGroup circle = (ViewGroup) ((ViewGroup) round.findViewById(android.R.id.content)).getChildAt(0);
        View button = ((ViewGroup) circle).getChildAt(0);
        assertTrue(button.isClickable());
        assertEquals("Bell", ((TextView) ((ViewGroup) button).getChildAt(1)).getText().toString());
    }

    /** Waits (main looper and real time running, the board answering) until the emergency clip's player is playing. */
    private static MediaPlayer awaitPlaying(String clip) throws Exception {
        // 400 rounds of 50 ms of board time bound the wait at about 20 s of simulated running.
        for (int i = 0; i < 400; i++) {
            MediaPlayer player = PlaybackTask.mainPlayer;
            // The shared static player must both be started and point at this icon's raw resource,
            // so a player left from an earlier icon does not count.
            if (player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                    && shadowOf(player).getSourceUri().toString().equals("android.resource://com.renveno.roboticbell/raw/" + clip)) {
                return player;
            }
            MainScreen.boardReceived(50);
        }
        throw new AssertionError(clip + " is not playing");
    }

    @Test
    public void eachEmergencyIconPlaysItsClipOverAndOverUntilCancelledAndTheGuideOpens() throws Exception {
        MainActivity main = MainScreen.start();
        EmergencyManagementActivity screen = MainScreen.open(main, R.id.btnEmergency, EmergencyManagementActivity.class).get();
        // The icons and clip names are matched by index, so both arrays must stay the same length
        // and in the same order.
        int[] icons = {R.id.id_fire, R.id.id_bombthreat, R.id.id_activeshooter, R.id.id_earthquake, R.id.id_evacuation,
                R.id.id_extremeweather, R.id.id_gasleak, R.id.id_utilityfailure, R.id.id_suspackages};
        String[] clips = {"fire", "bomb", "shooter", "earthquake", "evacuate", "storms", "gasleak", "utility", "suspackage"};
        for (int i = 0; i < icons.length; i++) {
            screen.findViewById(icons[i]).performClick();
            // the player dialog's endless orb and halo animations would keep the looper's frames busy
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Cancelling the dialog's animations before waiting keeps the looper from being held
            // up by frames that never end.
            dialog.findViewById(R.id.pulseRing).animate().cancel();
            dialog.findViewById(R.id.coreOrb).clearAnimation();
            MediaPlayer player = awaitPlaying(clips[i]);
            // each clip lasts 1.5 s; past its end it is started again, the same player, round after round
            for (int round = 0; i == 0 && round < 3; round++) {
                // Waiting 1600 ms passes the clip's 1.5 s end, so the replay must already have
                // started on the same player.
                MainScreen.idle(1600);
                assertSame(player, awaitPlaying(clips[i]));
            }
            // Cancelling clears the shared player and releases it, which the END state below
            // confirms.
            dialog.findViewById(R.id.cancelButton).performClick();
            MainScreen.idle(100);
            assertNull(PlaybackTask.mainPlayer);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        screen.findViewById(R.id.txtEmergencyGuideLines).performClick();
        // The guide link opens an external view intent for the PDF URL, not a screen inside the
        // app.
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("https://www.schoolbell.example/misc/EmergencyGuide.pdf", guide.getDataString());
    }

    @Test
    public void birthdayWishPlaysMusicUnderIntroOneWishEachAndOutroThenClosesWithTheAmplifierOn() throws Exception {
        // "-MM-dd" of today is appended to each birth year, so both students in the cache have
        // their birthday today.
        String today = new SimpleDateFormat("-MM-dd", Locale.US).format(new Date());
        // The cache is written before the app starts, so the birthday screen reads these two rows.
        try (FileWriter cache = new FileWriter(StudentSync.cacheFile(RuntimeEnvironment.getApplication()))) {
            cache.write("instcode,admno,name,class,dob\nDEMO01,1001,Anu Joseph,5A,2015" + today
                    + "\nDEMO01,1002,Rahul Menon,7B,2013" + today + "\n");
        }
        MainActivity main = MainScreen.start();
        MiscellaneousActivity misc = MainScreen.open(main, R.id.btnHome, MiscellaneousActivity.class).get();
        MainScreen.boardReceived(200);
        ActivityController<BirthdaywishActivity> controller = MainScreen.open(misc, R.id.btnBirthdayWish, BirthdaywishActivity.class);
        BirthdaywishActivity screen = controller.get();
        // Opening the screen must send this command, three times over, to the board.
        assertTrue(MainScreen.boardReceived(1000).contains("$N$N$N"));

        ShadowTextToSpeech speech = shadowOf((TextToSpeech) ReflectionHelpers.getField(screen, "tts"));
        // The shadow engine never initialises by itself; reporting SUCCESS is what starts the
        // announcement.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        MediaPlayer music = ReflectionHelpers.getField(screen, "bgmPlayer");
        assertTrue(music.isPlaying() && music.isLooping());
        // Right after init only the intro is queued; the remaining lines follow as simulated time
        // runs.
        assertEquals(1, speech.getSpokenTextList().size());
        MainScreen.idle(500);
        List<String> spoken = speech.getSpokenTextList();
        // Four lines are expected: the intro, one wish per student in cache order, and the closing
        // line.
        assertEquals(4, spoken.size());
        assertTrue(spoken.get(0).startsWith("Attention please. "));
        assertTrue(spoken.get(1).startsWith("A very Happy Birthday to Anu Joseph, from Class 5A. ... "));
        assertTrue(spoken.get(2).startsWith("A very Happy Birthday to Rahul Menon, from Class 7B. ... "));
        assertTrue(spoken.get(3).startsWith("We wish you all a fantastic year ahead."));
        // After the last line the screen finishes on its own, shuts the engine down and releases
        // the music player.
        assertTrue(screen.isFinishing() && speech.isShutdown());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        controller.pause().stop().destroy();
        // Destroying the screen must send the other command three times within six seconds.
        assertTrue(MainScreen.boardReceived(6000).contains("$F$F$F"));
    }

    @Test
    public void birthdayWishWithNoneSaysSoAndCloseStopsEverything() {
        // The static list is set directly here, so no cache file or home screen is needed.
        BoardSerialHelper.todaysBirthdays = new ArrayList<>();
        BirthdaywishActivity none = Robolectric.buildActivity(BirthdaywishActivity.class).setup().get();
        shadowOf((TextToSpeech) ReflectionHelpers.getField(none, "tts")).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("No birthdays today!", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        BoardSerialHelper.todaysBirthdays = new ArrayList<>(Arrays.asList(new Birthday("Asha", "5B", "2015-01-01")));
        // Clips now last 1.5 s, so the close click below lands while the first line is still in
        // progress.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        BirthdaywishActivity closed = Robolectric.buildActivity(BirthdaywishActivity.class).setup().get();
        ShadowTextToSpeech speech = shadowOf((TextToSpeech) ReflectionHelpers.getField(closed, "tts"));
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        MediaPlayer music = ReflectionHelpers.getField(closed, "bgmPlayer");
        closed.findViewById(R.id.btnClose).performClick();
        MainScreen.idle(500);
        // Only the intro was spoken: closing stops the queue before any wish.
        assertEquals(1, speech.getSpokenTextList().size());
        assertTrue(closed.isFinishing() && speech.isShutdown());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void maanKiBaatLoadsItsPageWithProgressSaysLoadErrorsAndGoesBackThroughHistory() throws Exception {
        MainActivity main = MainScreen.start();
        MiscellaneousActivity misc = MainScreen.open(main, R.id.btnHome, MiscellaneousActivity.class).get();
        MaanKiBaatActivity screen = MainScreen.open(misc, R.id.btnMaanKiBaat, MaanKiBaatActivity.class).get();
        WebView web = screen.findViewById(R.id.webView);
        ProgressBar bar = screen.findViewById(R.id.progressBar4);
        ShadowWebView page = shadowOf(web);
        String url = "https://www.narendramodi.in/mann-ki-baat";
        // The page URL is loaded when the screen is created, and the bar shows until loading
        // completes.
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Progress below 100 keeps the bar visible; at 100 it is hidden.
        page.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        bar.setVisibility(View.VISIBLE);
        // onPageFinished also hides the bar, independently of the progress callbacks.
        page.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, bar.getVisibility());

        bar.setVisibility(View.VISIBLE);
        // The error's description is shown in a toast, and the bar is hidden so it does not spin
        // forever.
        page.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals("Error loading page: net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());

        // Two history entries make the first back press go back within the page instead of closing
        // the screen.
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "/episode-1");
        screen.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The second back press does not call goBack again; it finishes the screen.
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void applifyLocalSwitchesAndSpeakerTestsReachTheBoardAndLoopbackRunsOffTheUiThread() throws Exception {
        AtomicReference<Thread> loopback = new AtomicReference<>();
        // The fake recorder notes which thread reads and sleeps 20 ms per read, so the loopback
        // keeps running until it is stopped.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                loopback.set(Thread.currentThread());
                SystemClock.sleep(20);
                return sizeInShorts;
            }
        });
        MainActivity main = MainScreen.start();
        MiscellaneousActivity misc = MainScreen.open(main, R.id.btnHome, MiscellaneousActivity.class).get();
        ApplifyLocal screen = MainScreen.open(misc, R.id.btnApplifyLocal, ApplifyLocal.class).get();
        // Lets the opening board exchange finish before the switches are tested.
        MainScreen.boardReceived(200);

        // each switch's command, sent again while the board's OK is late; an "on" then holds the line 4 s
        Switch internalAmp = screen.findViewById(R.id.swInternalAmp);
        Switch broadcast = screen.findViewById(R.id.swEnableBroadcasting);
        internalAmp.setChecked(true);
        // 4500 ms covers the 4 s hold after an "on" command; the static channel flag must follow
        // the switch.
        assertTrue(MainScreen.boardReceived(4500).contains(">N>N>N"));
        assertTrue(BoardSerialHelper.ampChannelA);
        internalAmp.setChecked(false);
        assertTrue(MainScreen.boardReceived(4500).contains(">F>F>F"));
        assertFalse(BoardSerialHelper.ampChannelA);

        broadcast.setChecked(true);
        assertTrue(MainScreen.boardReceived(4500).contains("<N<N<N"));
        assertTrue(BoardSerialHelper.ampChannelB);
        // Turning broadcasting on starts the microphone loopback on a thread other than the main
        // looper's.
        assertTrue(loopback.get() != null && loopback.get() != Looper.getMainLooper().getThread());
        broadcast.setChecked(false);
        assertTrue(MainScreen.boardReceived(4500).contains("<F<F<F"));
        assertFalse(BoardSerialHelper.ampChannelB);
        // switched off, the loopback ends and gives the audio routing back
        loopback.get().join(2000);
        // join gives the loopback up to 2 s to see the switch-off and end.
        assertFalse(loopback.get().isAlive());
        // Once the loopback ends, the audio mode must be back to normal.
        assertEquals(android.media.AudioManager.MODE_NORMAL, ((android.media.AudioManager) screen.getSystemService(android.content.Context.AUDIO_SERVICE)).getMode());

        screen.findViewById(R.id.btnSPK2Test).performClick();
        // The speaker-2 test sends 16 bytes with only the first byte set to 2; the rest are zero.
        byte[] command = new byte[16];
        command[0] = 2;
        // The expected frame is "$P", the 16 bytes read as characters, then the suffix exactly as
        // written here.
        assertTrue(MainScreen.boardReceived(600).contains("$P" + new String(command) + "/n/r"));
    }
}
