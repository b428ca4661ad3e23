package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import app.audio.PlaybackTask;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MeghavaniBroadcastTest {

    /**
     * Robolectric's application for this test; the helpers below read its package manager and
     * started-service queue through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The Meghavani app on the device: a package with its broadcast service. */
    private void installMeghavani() {
        // The package is given a service entry, not just a name, so that it exposes the broadcast
        // service the app looks for.
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.renveno.meghavani";
        service.name = "com.renveno.meghavani.service.ExternalBroadcastService";
        PackageInfo info = new PackageInfo();
        info.packageName = "com.renveno.meghavani";
        info.services = new ServiceInfo[] {service};
        // Only activities set up after this call see the package, which is why the ready-check
        // test builds one screen before installing and another after.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Meghavani's side: the service intents started for it, until none comes for a while. */
    private List<Intent> started(double seconds) throws InterruptedException {
        List<Intent> intents = new ArrayList<>();
        // The check always returns false, so it never ends the wait early; each call empties the
        // queue of every intent started since the last call, in start order.
        BoardStandIn.await(() -> {
            // getNextStartedService returns null once the queue is empty, which ends this inner
            // loop.
            for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) intents.add(next);
            return false;
        }, seconds);
        return intents;
    }

    private static void answer(Intent request, String state) throws Exception {
        // The request carries, under "caller", a PendingIntent back to the app; sending through it
        // delivers the reply as if the other app had answered.
        PendingIntent caller = request.getParcelableExtra("caller");
        // The reply's "current_state" decides the status text: "no_files" gives the Ready line and
        // "not_logged_in" gives the sign-in prompt.
        caller.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra("ok", true).putExtra("current_state", state));
        // Running the main looper lets the app handle the reply and update its views before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledRingFilesGoToMeghavaniOnlyWithTheBroadcastSwitchOn() throws Exception {
        installMeghavani();
        // Every data source reports a 500 ms duration and no preparation delay, so both clips
        // finish well inside the six-second collection below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowChoreographer.setPaused(true); // frames as simulated time passes: the player's orb turns endlessly
        // MainActivity's one-second timer, which playback holds off, as the app's start leaves it
        if (MainActivity.secondTimer == null) MainActivity.secondTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        };
        // setup() runs create, start and resume, so the broadcast switch and other views exist.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch broadcast = settings.findViewById(R.id.swMeghavaniBroadcast);
        broadcast.setChecked(true);
        // The folder stands for one ring; its two files are played in the order of their numeric
        // prefixes.
        File ring = new File(app.getFilesDir(), "rb_regular/REGULAR/02,1230,SMTWTFS,Lunch,AB");
        ring.mkdirs();
        for (String name : new String[] {"001 1002.mp3", "002 1003.mp3"}) {
            try (FileWriter clip = new FileWriter(new File(ring, name))) {
                // Each file holds only its own name, because the media info provider above
                // supplies the duration and nothing reads the audio.
                clip.write(name);
            }
        }
        // A single playlist item names the whole folder, and both files inside it are sent.
        List<PlaybackTask.PlaylistItem> items = Collections.singletonList(new PlaybackTask.PlaylistItem(ring.getPath(), "AB", ""));
        // The title "Lunch" passed here comes back as the BEGIN intent's "title" extra.
        new PlaybackTask(settings, 1, "").withPlaylist(items).withSoundEffects(BoardSerialHelper.meghavaniBroadcast, "Lunch").execute("");
        List<Intent> intents = started(6);
        // Three intents are expected: BEGIN carrying the first file, APPEND carrying the second,
        // and END, whose data the loop below does not check.
        assertEquals(3, intents.size());
        assertEquals("com.renveno.meghavani.external.BEGIN", intents.get(0).getAction());
        assertEquals("Lunch", intents.get(0).getStringExtra("title"));
        assertEquals("com.renveno.meghavani.external.APPEND", intents.get(1).getAction());
        assertEquals("com.renveno.meghavani.external.END", intents.get(2).getAction());
        for (int i = 0; i < 2; i++) {
            // Each file-carrying intent must grant read access to its content URI, or the other
            // app could not open the clip.
            assertTrue((intents.get(i).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The URI escapes the space in the file name, so "001 1002.mp3" ends as
            // "001%201002.mp3".
            assertTrue(String.valueOf(intents.get(i).getClipData().getItemAt(0).getUri()).endsWith(i == 0 ? "001%201002.mp3" : "002%201003.mp3"));
        }

        broadcast.setChecked(false);
        new PlaybackTask(settings, 1, "").withPlaylist(items).withSoundEffects(BoardSerialHelper.meghavaniBroadcast, "Lunch").execute("");
        // With the switch off, the same playlist must start no service at all within four seconds.
        assertTrue(started(4).isEmpty());
    }

    @Test
    public void readyCheckOffersTheInstallOrShowsMeghavanisAnswerOrTheTimeout() throws Exception {
        // This screen is built before the package is installed, so its button offers the install.
        SettingsActivity absent = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Install Meghavani", ((Button) absent.findViewById(R.id.btnMeghavaniReady)).getText().toString());

        installMeghavani();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Button ready = settings.findViewById(R.id.btnMeghavaniReady);
        TextView status = settings.findViewById(R.id.txtMeghavaniBroadcastStatus);
        assertEquals("Check Broadcast Ready", ready.getText().toString());
        ready.performClick();
        assertEquals("Checking with Meghavani...", status.getText().toString());
        // One click sends exactly one probe intent.
        List<Intent> probe = started(3);
        assertEquals(1, probe.size());
        answer(probe.get(0), "no_files");
        assertEquals("Ready - Meghavani is signed in and will broadcast this school's bells.", status.getText().toString());

        ready.performClick();
        // get(0) fails the test if no second probe was started.
        assertNotNull(started(1).get(0));
        // Five simulated seconds on the main looper pass the app's wait, and no reply is ever
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("No answer from Meghavani."));

        ready.performClick();
        answer(started(1).get(0), "not_logged_in");
        assertEquals("Meghavani is installed but nobody has signed in. Sign in there once.", status.getText().toString());
        // The not-signed-in answer changes the button label as well as the status text.
        assertEquals("Sign in to Meghavani", ready.getText().toString());
        // The answer must not trigger a further service start.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
