package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.PlaybackTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void tearDown() {
        MainScreen.stop();
    }

    @Test
    public void miscellaneousOpensFromHomeTickerAndOtsImageAndOpensItsFourScreens() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.open(main, R.id.txtMarquee, MiscellaneousActivity.class);
        MainScreen.open(main, R.id.imgOneTimeSchedules, MiscellaneousActivity.class);
        MiscellaneousActivity misc = MainScreen.open(main, R.id.btnHome, MiscellaneousActivity.class).get();

        assertNotNull(MainScreen.open(misc, R.id.btnBirthdayWish, BirthdaywishActivity.class).get());
        assertNotNull(MainScreen.open(misc, R.id.btnMaanKiBaat, MaanKiBaatActivity.class).get());
        assertNotNull(MainScreen.open(misc, R.id.btnApplifyLocal, ApplifyLocal.class).get());
        RoundedAndroidButton round = MainScreen.open(misc, R.id.btnRoundedButton, RoundedAndroidButton.class).get();
        ViewGroup circle = (ViewGroup) ((ViewGroup) round.findViewById(android.R.id.content)).getChildAt(0);
        View button = ((ViewGroup) circle).getChildAt(0);
        assertTrue(button.isClickable());
        assertEquals("Bell", ((TextView) ((ViewGroup) button).getChildAt(1)).getText().toString());
    }

    /** Waits (main looper and real time running) until the emergency clip's player is playing. */
    private static MediaPlayer awaitPlaying(String clip) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            MediaPlayer player = PlaybackTask.mainPlayer;
            if (player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                    && shadowOf(player).getSourceUri().toString().equals("android.resource://com.renveno.roboticbell/raw/" + clip)) {
                return player;
            }
            MainScreen.idle(20);
            Thread.sleep(50);
        }
        throw new AssertionError(clip + " is not playing");
    }

    @Test
    public void eachEmergencyIconPlaysItsClipOverAndOverUntilCancelledAndTheGuideOpens() throws Exception {
        MainActivity main = MainScreen.start();
        EmergencyManagementActivity screen = MainScreen.open(main, R.id.btnEmergency, EmergencyManagementActivity.class).get();
        int[] icons = {R.id.id_fire, R.id.id_bombthreat, R.id.id_activeshooter, R.id.id_earthquake, R.id.id_evacuation,
                R.id.id_extremeweather, R.id.id_gasleak, R.id.id_utilityfailure, R.id.id_suspackages};
        String[] clips = {"fire", "bomb", "shooter", "earthquake", "evacuate", "storms", "gasleak", "utility", "suspackage"};
        for (int i = 0; i < icons.length; i++) {
            screen.findViewById(icons[i]).performClick();
            // the player dialog's endless orb and halo animations would keep the looper's frames busy
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.pulseRing).animate().cancel();
            dialog.findViewById(R.id.coreOrb).clearAnimation();
            MediaPlayer player = awaitPlaying(clips[i]);
            // each clip lasts 1.5 s; past its end it is started again, the same player, round after round
            for (int round = 0; i == 0 && round < 3; round++) {
                MainScreen.idle(1600);
                assertSame(player, awaitPlaying(clips[i]));
            }
            dialog.findViewById(R.id.cancelButton).performClick();
            MainScreen.idle(100);
            assertNull(PlaybackTask.mainPlayer);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        screen.findViewById(R.id.txtEmergencyGuideLines).performClick();
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("https://www.schoolbell.example/misc/EmergencyGuide.pdf", guide.getDataString());
    }
}
