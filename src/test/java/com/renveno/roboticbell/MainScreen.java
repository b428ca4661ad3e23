/*
 * Shared launch and probe helpers for main-screen tests. start brings up a cloud stub, an attached
 * board and a media player that reports 1500 ms clips, then opens MainActivity from a launcher
 * intent. stop undoes this and must follow start, because it stops the cloud that start left in
 * the static field. open drives navigation by click, and boardReceived reads the bytes
 * MainActivity's USB connection wrote.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Looper;

import com.renveno.UsbServiceTest;

import java.io.InputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudServer;
import stubs.Launcher;

/** MainActivity started from the launcher with the board and cloud stand-ins; screens opened from its views. */
final class MainScreen {

    /**
     * Set by start and cleared by stop, so only one stub is tracked at a time.
     */
    private static CloudServer cloud;

    static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = new CloudServer().start(0);
        Launcher.pointAppAt(cloud, null);
        Launcher.startHost(app);
        UsbServiceTest.attachBoard(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(1000);
        return main;
    }

    static void stop() {
        if (MainActivity.secondTimer != null) MainActivity.secondTimer.cancel();
        System.clearProperty("robolectric.bindRealServices");
        if (cloud != null) cloud.stop();
        // Nulled so a second stop call does not stop the same server again.
        cloud = null;
    }

    /** Clicks the view and starts the screen it asked for. */
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // Takes the intent the click queued; the assertion fails if that intent names another
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * What the board receives in the next waitMillis (main looper running), less the keep-alive's
     * pings; it answers each write with OK.
     */
    static String boardReceived(long waitMillis) throws Exception {
        StringBuilder got = new StringBuilder();
        // Alternates a 10 ms looper step with a 20 ms real sleep until the wall-clock deadline, so
        // background threads get time to write. Bytes are read one per char, each batch gets an OK
        // reply, and "$PING;" strings are removed at the end, so "$PING;<N" yields "<N".
        for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; ) {
            idle(10);
            Thread.sleep(20);
            UsbDeviceConnection connection = ReflectionHelpers.getField(MainActivity.usbService, "connection");
            InputStream out = shadowOf(connection).getOutgoingDataStream();
            if (out.available() == 0) continue;
            while (out.available() > 0) got.append((char) out.read());
            shadowOf(connection).writeIncomingData("OK\n".getBytes());
        }
        return got.toString().replace("$PING;", "");
    }
}
