/*
 * Tests background jobs from what starts each one: the hourly log upload fed by played scripts, an
 * upload that fails, the update check at start, the crash handler, and schedule rows pushed over
 * MQTT. Each test gets its own cloud and broker servers on free ports, and the app is pointed at
 * them before anything starts. Playback appends the played folder to logs/log.csv. LogUploadWorker
 * sends each listed folder's script .txt, then deletes what it sent and the index. Static state
 * such as secondTimer and the ScheduleSyncClient instance outlives a test, so it is cancelled or
 * cleared explicitly.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.announce.ScheduleSyncClient;
import app.audio.PlaybackTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Broker;
import stubs.CloudServer;
import stubs.Launcher;

/** Issue 14: the background jobs, each from what starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;
    private Broker broker;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer().start(0);
        broker = new Broker().start(0);
        Launcher.pointAppAt(cloud, broker);
        Launcher.startHost(app);
    }

    @After
    public void tearDown() {
        // secondTimer is static and may be null in a test that never started MainActivity;
        // cancelling it stops it ticking into the next test.
        if (MainActivity.secondTimer != null) MainActivity.secondTimer.cancel();
        System.clearProperty("robolectric.bindRealServices");
        broker.stop();
        cloud.stop();
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName())).setup().get();
    }

    /** Idles the main looper in small steps until the condition holds (at most about 10 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            if (done.getAsBoolean()) return;
        }
    }

    @Test
    public void playedScriptLogIsUploadedByTheScheduledWorker() throws Exception {
        MainActivity main = startMain();
        // Starting MainActivity enqueues the unique HourlyLogSync work once, with a network
        // required.
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfosForUniqueWork("HourlyLogSync").get();
        assertEquals(1, queued.size());
        assertEquals(NetworkType.CONNECTED, queued.get(0).getConstraints().getRequiredNetworkType());

        // a generated announcement (.wav with its script log .txt) plays and is logged
        File folder = new File(app.getFilesDir(), "rb_regular/DEFAULT/03,0900,SMTWTFS,Thought,AB");
        folder.mkdirs();
        Files.write(new File(folder, "002.wav").toPath(), new byte[] {1, 2});
        Files.write(new File(folder, "002.txt").toPath(), "{\"topic\":\"proverb\"}".getBytes());
        // Each clip plays for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowChoreographer.setPaused(true); // the player dialog's endless animations would hold the looper
        // Plays the folder directly, without waiting for its time.
        new PlaybackTask(main, 1, "").execute(folder.getPath());
        File index = new File(app.getFilesDir(), "logs/log.csv");
        // with no board attached each amplifier command waits for its OK about 3.6 s
        for (int i = 0; i < 6; i++) idleUntil(() -> logged(index).contains(folder.getPath()));
        // Six rounds of idleUntil allow for several amplifier waits, since each round gives up
        // quietly.
        assertTrue(logged(index), logged(index).contains(folder.getPath()));

        // WorkManager's periodic run of the worker it was given
        WorkerParameters params = new WorkerParameters(queued.get(0).getId(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE,
                null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new LogUploadWorker(app, params).doWork());
        // The cloud received the script log's JSON, one element per played folder.
        assertEquals("[{\"topic\":\"proverb\"}]", cloud.receivedLogs().toString());
        // The sent log and the emptied index are both deleted.
        assertFalse(new File(folder, "002.txt").exists());
        assertFalse(index.exists());
    }

    @Test
    public void aLogThatFailsToUploadIsKeptForTheNextRunAndEntriesForNothingAreDropped() throws Exception {
        File folder = new File(app.getFilesDir(), "rb_regular/DEFAULT/05,1530,SMTWTFS,Last,AB");
        folder.mkdirs();
        Files.write(new File(folder, "001.txt").toPath(), "{\"topic\":\"kept\"}".getBytes());
        // Two index entries: a folder with a log, and a path that does not exist.
        MainActivity.appendLog(app, folder.getPath());
        MainActivity.appendLog(app, new File(app.getFilesDir(), "gone").getPath());
        // Port 1 on the local host, so the upload fails.
        LogUploadWorker.saveLogUrl = "http://127.0.0.1:1/save_log.php";
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE,
                null, null, null, null);
        // The worker reports success even when the upload fails, leaving the log for the next
        // periodic run.
        assertEquals(ListenableWorker.Result.success(), new LogUploadWorker(app, params).doWork());
        assertTrue(new File(folder, "001.txt").exists());
        String left = logged(new File(app.getFilesDir(), "logs/log.csv"));
        // The failed folder stays listed, and the entry for the missing path is dropped.
        assertTrue(left, left.contains(folder.getPath()));
        assertFalse(left, left.contains("gone"));
    }

    @Test
    public void updateCheckAtStartIsQuietWhenTheAppIsCurrent() throws Exception {
        File data = Files.createTempDirectory("current").toFile();
        // Version 1.221 equals the installed one, as the last test's message "installed: 1.221"
        // shows.
        Files.write(new File(data, "version.json").toPath(),
                "{\"version_code\": 22, \"version_name\": \"1.221\", \"file\": \"roboticbell-1.221.apk\"}".getBytes());
        CloudServer current = new CloudServer(data).start(0);
        try {
            // appBaseUrl is static and points the check at this server.
            BoardSerialHelper.appBaseUrl = current.rbappUrl();
            startMain();
            idleUntil(() -> current.requests().contains("GET /rbapp/version.php"));
            // A wait that never succeeds runs all 100 steps, giving any dialog or toast time to
            // appear.
            idleUntil(() -> false);
            assertTrue(current.requests().contains("GET /rbapp/version.php"));
            // No AlertDialog means no update was offered.
            for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof AlertDialog);
            assertFalse(ShadowToast.showedToast("App is up to date (1.221)"));
            assertFalse(ShadowToast.showedToast("Could not check for updates"));
        } finally {
            current.stop();
        }
    }

    /**
     * Returns "" while the index does not exist yet or cannot be read, so callers can poll it.
     */
    static String logged(File index) {
        try {
            return new String(Files.readAllBytes(index.toPath()));
        } catch (Exception notYet) {
            return "";
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedShownInViewLogAndHandedOn() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Set before MainActivity starts, so the handler the app installs hands crashes on to this
        // one.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
        try {
            MainActivity main = startMain();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "crashing");
            crashing.start();
            // join makes sure the handler has run before the assertions.
            crashing.join();
            assertEquals("boom", handedOn.get().getMessage());

            main.findViewById(R.id.btnSettings).performClick();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            settings.findViewById(R.id.btnViewLog).performClick();
            // View log shows the log in an AlertDialog whose view is a ScrollView holding one
            // TextView.
            ScrollView shown = (ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            String log = ((TextView) shown.getChildAt(0)).getText().toString();
            assertTrue(log, log.contains("CRASH in crashing: java.lang.IllegalStateException: boom"));
        } finally {
            // Restores the earlier handler so later tests see the usual one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void scheduleRowOnTheBrokerReplacesThatTimerAndTheListShowsIt() throws Exception {
        // Clears the singleton so a new client subscribes for this test's institution.
        ReflectionHelpers.setStaticField(ScheduleSyncClient.class, "instance", null);
        // The code forms the topic roboticbell/schedule/DEMO01 that the row is published to below.
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", app);
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "DEFAULT", app);
        File schedule = new File(app.getFilesDir(), "rb_regular/DEFAULT");
        schedule.mkdirs();
        // The name's fields are matched against the row below: timer 04, 12:30 written as 1230,
        // the weekdays, the description, 1002 and the zone with the file.
        new File(schedule, "04,1230,SMTWTFS,Lunch Break,1002,B.mp3").createNewFile();
        MainActivity main = startMain();
        RecyclerView recycler = main.findViewById(R.id.recycler);
        assertEquals("[12:30 Lunch Break]", rows(recycler).toString());

        // TimerNo 4 names the same timer as "04"; the expected new file shows 13:00 as 1300 and
        // weekday value 254 as SMTWTFS.
        String row = "{\"tt_TimeTableCode\":\"DEFAULT\",\"tt_TimerNo\":4,\"tt_RingAt\":\"13:00\",\"tt_Weekdays\":254,"
                + "\"tt_Description\":\"Late Lunch\",\"tt_RingCode\":\"1002\",\"tt_Zone\":\"B\"}";
        List<String> shown = new ArrayList<>();
        // the client subscribes once it has connected; a row published before that is not kept
        for (int i = 0; i < 20 && !shown.contains("13:00 Late Lunch"); i++) {
            broker.publish("roboticbell/schedule/DEMO01", row, false);
            // idleUntil(() -> true) returns after a single step, so this runs five short steps.
            for (int step = 0; step < 5; step++) idleUntil(() -> true);
            shown = rows(recycler);
        }
        assertEquals("[13:00 Late Lunch]", shown.toString());
        // The new timer file exists and is not empty, and the list shows only it, so the 12:30
        // entry was replaced.
        assertTrue(new File(schedule, "04,1300,SMTWTFS,Late Lunch,1002,B.mp3").length() > 0);
    }

    private static List<String> rows(RecyclerView recycler) {
        // Binds each position into a fresh holder and joins its time and bell-type texts with a
        // space.
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.text_time)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.text_belltype)).getText());
        }
        return rows;
    }

    @Test
    public void updateCheckAtStartOffersTheNewerVersion() throws Exception {
        startMain();
        // The server from setUp reports a version newer than the installed one, so an offer dialog
        // appears.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        TextView message = offer.findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Version 1.230 is available (installed: 1.221)"));
    }
}
