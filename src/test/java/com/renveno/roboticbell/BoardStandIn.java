package com.renveno.roboticbell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renveno.UsbService;
import com.renveno.UsbServiceTest;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudServer;
import stubs.Launcher;

/**
 * The bell board on the USB port as the app sees it: keeps what the app writes (through every
 * reopen of the port), answers "OK" to each write while okReplies is set, and sends lines to the app.
 */
class BoardStandIn {
    final StringBuffer received = new StringBuffer();
    volatile boolean okReplies;
    volatile int opens;
    CloudServer cloud;
    private ServiceController<UsbService> service;
    private volatile boolean running = true;

    /** The host's part (as stubs.Launcher does it): real services, the board attached, clips that play for the given ms. */
    static BoardStandIn attach(boolean okReplies, int clipMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BoardStandIn board = new BoardStandIn();
        board.cloud = new CloudServer().start(0);
        Launcher.pointAppAt(board.cloud, null);
        Launcher.startHost(app);
        UsbServiceTest.attachBoard(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(clipMillis, 0));
        // frames only as simulated time passes: the player's endless orb animation would keep idle() busy
        ShadowChoreographer.setPaused(true);
        board.okReplies = okReplies;
        Thread thread = new Thread(board::drain, "board-stand-in");
        thread.setDaemon(true);
        thread.start();
        return board;
    }

    static UsbDeviceConnection connection() {
        UsbService service = MainActivity.usbService;
        return service == null ? null : ReflectionHelpers.getField(service, "connection");
    }

    private void drain() {
        byte[] buffer = new byte[256];
        UsbDeviceConnection last = null;
        while (running) {
            try {
                UsbDeviceConnection connection = connection();
                if (connection != null && connection != last) {
                    opens++;
                    last = connection;
                }
                InputStream out = connection == null ? null : shadowOf(connection).getOutgoingDataStream();
                if (out == null || out.available() == 0) {
                    Thread.sleep(10);
                    continue;
                }
                int n = out.read(buffer, 0, Math.min(out.available(), buffer.length));
                received.append(new String(buffer, 0, n));
                if (okReplies) shadowOf(connection).writeIncomingData("OK\n".getBytes());
            } catch (Exception e) {
                // the port closed under the read: the next pass takes the new one
            }
        }
    }

    /** The board's service bound as MainActivity binds it, its lines handed to the helper as MainActivity's handler does first. */
    UsbService bindService() {
        service = Robolectric.buildService(UsbService.class).create();
        service.get().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BoardSerialHelper.onBoardReply((String) msg.obj);
            }
        });
        return MainActivity.usbService = service.get();
    }

    void stop() {
        running = false;
        cloud.stop();
        if (service != null) service.destroy();
        MainActivity.usbService = null;
    }

    /** The board sends a line to the app. */
    void send(String line) {
        shadowOf(connection()).writeIncomingData(line.getBytes());
    }

    int count(String command) {
        String all = received.toString();
        int n = 0;
        for (int i = all.indexOf(command); i >= 0; i = all.indexOf(command, i + 1)) n++;
        return n;
    }

    /** Runs the main looper, simulated time keeping step with real time, until the condition holds or the real seconds are up. */
    static boolean await(BooleanSupplier condition, double seconds) throws InterruptedException {
        long until = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
