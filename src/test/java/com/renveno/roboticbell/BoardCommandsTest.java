package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Switch;
import android.widget.TextView;

import app.audio.PlaybackTask;

import com.renveno.MP3_Play;
import com.renveno.UsbServiceTest;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BoardCommandsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BoardStandIn board;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // the helper's state lives as long as the process: each test starts as a fresh one would
        ReflectionHelpers.setStaticField(BoardSerialHelper.class, "boardAcknowledges", true);
        // Both private fields are set by reflection; with the failure count back at zero, the
        // three-failure sequence in the command test starts from nothing.
        ReflectionHelpers.setStaticField(BoardSerialHelper.class, "failedAckCount", 0);
        // Gates that the playback test sets by hand to stand in for a live call and for an echo of
        // the app's own write; left set, they would silence the next test's bells.
        BoardSerialHelper.writeInProgress = false;
        BoardSerialHelper.playRequestPending = false;
        BoardSerialHelper.lastNbWriteTime = 0;
        // Cleared so that playing() returns null until a new bell creates a player.
        PlaybackTask.mainPlayer = null;
    }

    @After
    public void tearDown() throws Exception {
        // a bell still playing ends as at the clip's end, so that nothing of it reaches the next test
        BoardStandIn.await(() -> {
            // Read afresh on each pass, because playback may have put a new player into mainPlayer
            // since the last pass.
            MediaPlayer player = PlaybackTask.mainPlayer;
            try {
                // A released player throws IllegalStateException from isPlaying, which the catch
                // below swallows.
                if (player != null && player.isPlaying()) player.stop();
            } catch (IllegalStateException released) {
            }
            // Done only once the helper has switched the amplifier off and cleared paused, which
            // is the state after a clip's end.
            return !BoardSerialHelper.ampEnabled && !BoardSerialHelper.paused;
        }, 20);
        // Gives threads that are still writing to the board a second before the port goes away.
        Thread.sleep(1000);
        if (main != null) {
            // The timer is static, so it is cancelled here or it would keep ticking against a
            // destroyed activity.
            MainActivity.secondTimer.cancel();
            main.pause().stop().destroy();
        }
        if (board != null) board.stop();
        // Cleared so that a later test class does not inherit the real-service binding that attach
        // turned on.
        System.clearProperty("robolectric.bindRealServices");
    }

    private MainActivity startMain() {
        // The same intent the home screen sends, so MainActivity takes its normal launch path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup() runs create, start and resume, so the activity binds the USB service just as on
        // a device.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return main.get();
    }

    private MainActivity startWithBoard(int clipMillis) throws Exception {
        board = BoardStandIn.attach(true, clipMillis);
        startMain();
        // send() writes into this connection, so no board line can be pushed until the service has
        // opened the port.
        assertTrue(BoardStandIn.await(() -> BoardStandIn.connection() != null, 5));
        return main.get();
    }

    private static String playing() {
        // playing() reads the path stored on the current player's shadow, or returns null if there
        // is no player or no source. For example, after "$SB;" the path ends in "/sb.mp3".
        Object source = PlaybackTask.mainPlayer == null ? null : shadowOf(PlaybackTask.mainPlayer).getDataSource();
        return source == null ? null : ReflectionHelpers.getField(source, "dataSource");
    }

    @Test
    public void singleBellLineFromTheBoardPlaysTheSingleBell() throws Exception {
        startWithBoard(1000);
        board.send("$SB;");
        assertTrue(BoardStandIn.await(() -> playing() != null, 20));
        assertTrue(playing(), playing().endsWith("/sb.mp3"));
    }

    @Test
    public void boardLinesWaitDuringPlaybackAndCallsAndOwnNextBellIsDropped() throws Exception {
        MainActivity activity = startWithBoard(60000);
        // A battery line is shown at once in txtBatInfo, which proves the port reads lines before
        // any bell gating is tested.
        board.send("BAT 12.6V\n");
        assertTrue(BoardStandIn.await(() -> "12.6V".contentEquals(((TextView) activity.findViewById(R.id.txtBatInfo)).getText()), 5));

        // a live call holds the board: nothing rings
        BoardSerialHelper.writeInProgress = true;
        board.send("$LB;");
        // Polled for two seconds: paused never being set shows that the bell was refused while the
        // call was held.
        assertFalse(BoardStandIn.await(() -> BoardSerialHelper.paused, 2));
        BoardSerialHelper.writeInProgress = false;

        // the board echoing the app's own "$NB" write is no request
        BoardSerialHelper.lastNbWriteTime = System.currentTimeMillis();
        board.send("$NB;");
        // Neither paused nor a pending request may appear, so the echo is dropped outright rather
        // than queued.
        assertFalse(BoardStandIn.await(() -> BoardSerialHelper.paused || BoardSerialHelper.playRequestPending, 1.5));

        board.send("$LB;");
        // With both gates open, the same "$LB;" line now plays and turns the amplifier on.
        assertTrue(BoardStandIn.await(() -> playing() != null && BoardSerialHelper.ampEnabled, 20));
        assertTrue(playing().endsWith("/lb.mp3"));
        board.send("$DB;");
        // With a 60 s clip still playing, "$DB;" is only marked pending, and the player keeps the
        // long bell.
        assertTrue(BoardStandIn.await(() -> BoardSerialHelper.playRequestPending, 5));
        assertTrue(playing().endsWith("/lb.mp3"));
    }

    @Test
    public void playlistSetsEachZoneAndSwitchesTheAmplifierOffAtTheEnd() throws Exception {
        // Each clip lasts 1.5 s, so both zones finish well within the 40 s wait.
        MainActivity activity = startWithBoard(1500);
        List<PlaybackTask.PlaylistItem> items = Arrays.asList(
                new PlaybackTask.PlaylistItem(activity.getFilesDir() + "/a.mp3", "A", ""),
                new PlaybackTask.PlaylistItem(activity.getFilesDir() + "/b.mp3", "b", ""));
        new PlaybackTask(activity, 1, "").withPlaylist(items).execute("");
        // The wait ends at the third "$F", the last copy of the amplifier-off command.
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.count("$F") >= 3, 40));
        String sent = board.received.toString();
        // three copies before it plays, then one on each pass; the same for the later zone
        assertTrue(sent, sent.contains("$NA;$NA;$NA;$NA;"));
        // The zone command for item "b" arrives as "$NB;", after every "$NA;", so zones are sent
        // one after another.
        assertTrue(sent, sent.indexOf("$NB;$NB;$NB;$NB;") > sent.lastIndexOf("$NA;"));
        // The three "$F" copies follow the last "$NB;" directly, so the amplifier goes off right
        // after the last zone.
        assertTrue(sent, sent.contains("$NB;$F$F$F"));
    }

    /**
     * The ordered set keeps insertion order and absorbs the doubled event of a first start,
     * because both copies carry the same "name@uptime" string. Two genuine starts of one clip
     * differ in their time.
     */
    private final Set<String> starts = Collections.synchronizedSet(new LinkedHashSet<>());
    private File folder;

    /** The names of the clips in the order they started. */
    private List<String> started() {
        synchronized (starts) {
            // Strips the time suffix, so "1.mp3@1234" becomes "1.mp3".
            return starts.stream().map(start -> start.substring(0, start.indexOf('@'))).collect(Collectors.toList());
        }
    }

    /** With the board attached, MP3_Play or PlaybackTask plays a folder of the named clips; each start of a clip adds its name to starts. */
    private AsyncTask<String, String, String> playFolder(boolean mp3Play, int repeat, boolean delete, int clipMillis, String... names) throws Exception {
        MainActivity activity = startWithBoard(clipMillis);
        folder = new File(activity.getFilesDir(), "folder");
        folder.mkdirs();
        for (String name : names) new File(folder, name).createNewFile();
        // Replaces the provider that attach installed, keeping the clip length and adding an event
        // 100 ms into each clip that records its start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(clipMillis, 0);
            String name = new File((String) ReflectionHelpers.getField(source, "dataSource")).getName();
            // a first start runs the event twice at the same time: the time tells starts apart
            info.scheduleEventAtOffset(100, (player, shadow) -> starts.add(name + "@" + SystemClock.uptimeMillis()));
            return info;
        });
        // Both tasks take the repeat count and the delete flag; PlaybackTask also takes an empty
        // string before the flag.
        AsyncTask<String, String, String> task = mp3Play ? new MP3_Play(activity, repeat, delete) : new PlaybackTask(activity, repeat, "", delete);
        return task.execute(folder.getPath());
    }

    private List<String> playFolderToTheEnd(boolean mp3Play, int repeat, boolean delete, String... names) throws Exception {
        AsyncTask<String, String, String> task = playFolder(mp3Play, repeat, delete, 1000, names);
        // The 40 s allows two files at two plays of one second each, plus the board's command
        // exchanges.
        assertTrue(starts.toString(), BoardStandIn.await(() -> task.getStatus() == AsyncTask.Status.FINISHED, 40));
        return started();
    }

    @Test
    public void playbackTaskPlaysEachFileOfAFolderTheRepeatCount() throws Exception {
        // Repeat count 2 plays each file twice before the next file starts, giving 1,1,2,2 rather
        // than 1,2,1,2.
        assertEquals(Arrays.asList("1.mp3", "1.mp3", "2.mp3", "2.mp3"), playFolderToTheEnd(false, 2, false, "1.mp3", "2.mp3"));
    }

    @Test
    public void mp3PlayPlaysEachFileOfAFolderTheRepeatCount() throws Exception {
        assertEquals(Arrays.asList("1.mp3", "1.mp3", "2.mp3", "2.mp3"), playFolderToTheEnd(true, 2, false, "1.mp3", "2.mp3"));
    }

    @Test
    public void playbackTaskDeletesAfterPlaybackOnlyAnMp3WithItsAiFile() throws Exception {
        // "1.ai" sits beside "1.mp3"; after playback the mp3 must be gone and the wav must still
        // exist.
        playFolderToTheEnd(false, 1, true, "1.mp3", "1.ai", "2.wav");
        assertFalse(new File(folder, "1.mp3").exists());
        assertTrue(new File(folder, "2.wav").exists());
    }

    @Test
    public void mp3PlayDeletesAfterPlaybackOnlyAnMp3WithItsAiFile() throws Exception {
        playFolderToTheEnd(true, 1, true, "1.mp3", "1.ai", "2.wav");
        assertFalse(new File(folder, "1.mp3").exists());
        assertTrue(new File(folder, "2.wav").exists());
    }

    /** Cancel on the player dialog while the first of two long clips plays; true when the main screen's clock then runs again. */
    private boolean cancelDuringAFolderAndTheClockRunsAgain(boolean mp3Play) throws Exception {
        // 60 s clips keep the first file playing while cancel is clicked.
        AsyncTask<String, String, String> task = playFolder(mp3Play, 1, false, 60000, "1.mp3", "2.mp3");
        assertTrue(BoardStandIn.await(() -> !starts.isEmpty(), 20));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertTrue(starts.toString(), BoardStandIn.await(() -> task.getStatus() == AsyncTask.Status.FINISHED, 20));
        // Only the first clip ever started, so cancel stops the folder and does not just skip to
        // the next file.
        assertEquals(Arrays.asList("1.mp3"), started());
        TextView now = main.get().findViewById(R.id.txtNowValue);
        String shown = now.getText().toString();
        // The clock counts as running again if its text changes within three seconds of the
        // reading above.
        return BoardStandIn.await(() -> !shown.contentEquals(now.getText()), 3);
    }

    @Test
    public void cancelOnPlaybackTaskStartsTheMainScreenTimerAgain() throws Exception {
        assertTrue(cancelDuringAFolderAndTheClockRunsAgain(false));
    }

    @Test
    public void cancelOnMp3PlayStopsTheFolderAndStartsTheMainScreenTimerAgain() throws Exception {
        assertTrue(cancelDuringAFolderAndTheClockRunsAgain(true));
    }

    @Test
    public void commandsWaitForOkRetryReopenAndGoUnverifiedAfterThreeFailures() throws Exception {
        board = BoardStandIn.attach(true, 1000);
        // The service is bound without MainActivity, and board replies go straight to
        // onBoardReply.
        board.bindService();
        // The send runs on its own thread because it waits for OK, while await keeps turning the
        // main looper that delivers the reply.
        Thread caller = new Thread(() -> BoardSerialHelper.sendChannelAOffAsync());
        caller.start();
        assertTrue(BoardStandIn.await(() -> !caller.isAlive(), 10));
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.count(">F") == 3, 2)); // the last copies may still be on their way
        // A condition that is never true just runs the looper for one second.
        BoardStandIn.await(() -> false, 1); // the board's late OKs are in before it falls silent

        board.okReplies = false;
        // Three calls with no OK: the port must have been reopened by the end of the first one.
        for (int i = 0; i < 3; i++) {
            Thread failing = new Thread(() -> BoardSerialHelper.sendChannelAOffAsync());
            failing.start();
            assertTrue(BoardStandIn.await(() -> !failing.isAlive(), 15));
            if (i == 0) assertTrue("reopened after the second failure", board.opens > 1);
        }
        // 3 + 27 means each failing call wrote nine copies of ">F".
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.count(">F") == 3 + 27, 2));
        Thread unverified = new Thread(() -> BoardSerialHelper.sendChannelAOffAsync());
        long began = System.currentTimeMillis();
        unverified.start();
        assertTrue(BoardStandIn.await(() -> !unverified.isAlive(), 5));
        // After three failures the helper stops waiting for OK, so the fourth call returns in
        // under 1.5 s.
        assertTrue(System.currentTimeMillis() - began < 1500);
        // 30 + 3: the unverified call still writes its three copies.
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.count(">F") == 33, 2));
    }

    @Test
    public void usbStateShowsItsToasts() throws Exception {
        board = BoardStandIn.attach(true, 1000);
        // Removes the device that attach registered, so MainActivity starts with no board
        // connected.
        shadowOf((UsbManager) app.getSystemService(app.USB_SERVICE)).removeUsbDevice(
                ((UsbManager) app.getSystemService(app.USB_SERVICE)).getDeviceList().values().iterator().next());
        startMain();
        assertTrue(BoardStandIn.await(() -> ShadowToast.showedToast("No USB connected"), 5));

        // The attach broadcast carries a fresh device from attachBoard.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, UsbServiceTest.attachBoard(true)));
        assertTrue(BoardStandIn.await(() -> ShadowToast.showedToast("USB Ready"), 5));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertTrue(BoardStandIn.await(() -> ShadowToast.showedToast("USB disconnected"), 5));

        UsbServiceTest.attachBoard(false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // the system's answer when the user refuses the permission dialog
        app.sendBroadcast(new Intent("com.felhr.usbservice.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        assertTrue(BoardStandIn.await(() -> ShadowToast.showedToast("USB Permission not granted"), 5));
    }

    @Test
    public void settingsAmplifierSwitchesSendChannelAAndB() throws Exception {
        board = BoardStandIn.attach(true, 1000);
        board.bindService();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch internal = settings.findViewById(R.id.swIntAmp);
        Switch external = settings.findViewById(R.id.swExtAmp);
        // Internal on, external on, internal off, external off: the expected ">N<N>F<F" maps the
        // internal amplifier to ">" and the external one to "<".
        internal.performClick();
        external.performClick();
        internal.performClick();
        external.performClick();
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.count("<F") >= 3, 30));
        // each command in its three copies (again when an OK came late)
        assertEquals(">N<N>F<F", board.received.toString().replaceAll("\\$[^<>]*", "").replaceAll("(>N|<N|>F|<F)\\1*", "$1"));
    }

    @Test
    public void keepAlivePingsOnceAMinuteWhileIdleAndReopensASilentBoard() throws Exception {
        // This board never answers OK, so it is silent from the helper's point of view.
        board = BoardStandIn.attach(false, 1000);
        board.bindService();
        assertTrue(BoardStandIn.await(() -> board.opens == 1, 5));
        // Idle state, meaning not paused and amplifier off, is what lets the keep-alive ping.
        BoardSerialHelper.paused = false;
        BoardSerialHelper.ampEnabled = false;
        BoardSerialHelper.startKeepAlive();
        // Up to 65 real seconds: one minute for the ping, then the unanswered board is reopened as
        // the second open.
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.opens == 2, 65));
        // Exactly one ping within that minute.
        assertEquals(1, board.count("$PING;"));
    }
}
