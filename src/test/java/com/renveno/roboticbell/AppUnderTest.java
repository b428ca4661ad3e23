package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import app.audio.PlaybackTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import stubs.Broker;
import stubs.CloudServer;
import stubs.Launcher;

/**
 * The host's part for the screen tests: the cloud, AI and MQTT stand-ins with the app pointed at them, a
 * Wi-Fi network, a media player that plays any clip (the clips played are kept) and a speech
 * engine that starts and writes its files as a device's would.
 */
final class AppUnderTest {

    final Application app = RuntimeEnvironment.getApplication();
    final CloudServer cloud;
    private final Broker broker;
    final List<String> played = new CopyOnWriteArrayList<>();

    AppUnderTest() throws Exception {
        // a new process: no playback of an earlier test holds the bells paused
        BoardSerialHelper.paused = false;
        cloud = new CloudServer().start(0);
        broker = new Broker().start(0);
        Launcher.pointAppAt(cloud, broker);
        Launcher.startHost(app);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "IN"));
        // frames (the playback popup's endless animations) only as the clock is advanced
        ShadowChoreographer.setPaused(true);
    }

    void stop() {
        // a clip still playing ends, so that the next test's playback is not queued behind it
        if (PlaybackTask.mainPlayer != null) {
            try {
                PlaybackTask.mainPlayer.stop();
            } catch (RuntimeException released) {
            }
        }
        broker.stop();
        cloud.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    MainActivity startMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        return startMain(launch);
    }

    MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1000);
        return main;
    }

    /** Taps the button and starts the screen it opens, which must be of the given class. */
    <T extends Activity> T open(View button, Class<T> screen) {
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    SettingsActivity openSettings(MainActivity main) {
        return open(main.findViewById(R.id.btnSettings), SettingsActivity.class);
    }

    /** A file of the app's files folder with this text. */
    File write(String path, String text) throws Exception {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Taps the view; the app must end its process (Runtime.exit). Returns the activity it started before. */
    Intent clickUntilExit(View view) {
        shadowOf(app).clearNextStartedActivities();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new Launcher.ExitTrap());
        try {
            view.performClick();
        } catch (SecurityException exited) {
            return shadowOf(app).getNextStartedActivity();
        } finally {
            System.setSecurityManager(before);
        }
        throw new AssertionError("the app did not exit");
    }

    /** Runs the main looper in small steps, the speech engine answering, until done (at most 60 s). */
    void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return;
            idle(50);
            Launcher.answerSpeechEngine();
            Thread.sleep(50);
        }
        throw new AssertionError("not seen in time: " + what);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
