package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Stream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudServer;
import stubs.Launcher;

/** Issue 9: the cloud sync jobs, each from where a user starts it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;
    private File data;

    /**
     * Saved so that tearDown can undo the shifted default zone of the hourly-update test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // the stand-in's data, with a student whose birthday is today
        data = temp.newFolder("data");
        // Resolved against the working directory in which the tests run.
        Path from = new File("stubs/data").toPath();
        // Files.walk yields each folder before its contents, so each folder exists in the copy
        // before its files arrive. The root maps to data itself.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.toPath().resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // In this pattern only the month and day follow today's date; 2016 stays fixed, so the row
        // always has a birthday today. The row's fields are code, number, name, class and birth
        // date.
        Files.write(new File(data, "students.csv").toPath(), ("DEMO01,1009,Meera Nair,4B,"
                + new SimpleDateFormat("2016-MM-dd").format(new Date()) + "\n").getBytes(), StandardOpenOption.APPEND);
        cloud = new CloudServer(data).start(0);
        // pointAppAt then sends the app's requests to wherever this server listens.
        Launcher.pointAppAt(cloud, null);
        Launcher.startHost(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Null when the test never created a MainActivity.
        if (MainActivity.secondTimer != null) MainActivity.secondTimer.cancel();
        System.clearProperty("robolectric.bindRealServices");
        cloud.stop();
    }

    private ActivityController<MainActivity> startMain(Intent intent) {
        // A null intent means a plain launch.
        return Robolectric.buildActivity(MainActivity.class,
                intent != null ? intent : new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName())).setup();
    }

    /** Runs the main looper until the app exits its process (the restart) and returns the intent it started. */
    static Intent runUntilExit(Application app) throws InterruptedException {
        SecurityManager before = System.getSecurityManager();
        // With the trap installed, the app's exit throws instead of ending the test JVM.
        System.setSecurityManager(new Launcher.ExitTrap());
        try {
            // Up to 300 passes of 100 ms simulated idling plus 100 ms real sleep, so a sync gets
            // roughly 30 s of each.
            for (int i = 0; i < 300; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (Throwable thrown) {
                    // The exit can arrive wrapped inside other exceptions, so the whole cause
                    // chain is searched.
                    for (Throwable t = thrown; t != null; t = t.getCause()) {
                        if (t instanceof Launcher.ExitTrap.Exit) return shadowOf(app).getNextStartedActivity();
                    }
                    // Any failure other than the exit is a real error and is rethrown.
                    throw thrown;
                }
                Thread.sleep(100);
            }
        } finally {
            System.setSecurityManager(before);
        }
        // Reached only if no exit happened; the latest toast usually says why the sync stopped.
        throw new AssertionError("no exit; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void collectEdits(View view, List<EditText> found) {
        // The search is depth-first in layout order, which login() relies on to take the first
        // field as the code and the second as the password.
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectEdits(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Main screen > Settings. */
    private SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.btnSettings).performClick();
        // Robolectric only records the intent that the button started, so the settings screen is
        // built from it.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Settings > Cloud Sync: the login dialog filled in and confirmed. */
    private static void login(SettingsActivity settings, String code, String password) {
        settings.findViewById(R.id.btnCloudSync).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collectEdits(login.getWindow().getDecorView(), fields);
        fields.get(0).setText(code);
        fields.get(1).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsCloudLoginSyncsEverythingAndRestartsIntoTheNewInstitution() throws Exception {
        ActivityController<MainActivity> main = startMain(null);
        login(openSettings(main.get()), "DEMO01", "demo123");

        Intent restart = runUntilExit(app);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Clear-task means the restart replaces every earlier screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("DEMO01", BoardSerialHelper.readPreference("CURRENT_INSTITUTIONCODE", app));
        // students, wisdom and birthday music were fetched for the code that logged in
        assertTrue(cloud.requests().toString(), cloud.requests().contains("GET /rbapp/getstudentbirthdays.php?instcode=DEMO01"));
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "students_cache.txt").toPath())).contains("Anu Joseph"));
        assertTrue(new File(app.getFilesDir(), "bwm_DEMO01.mp3").length() > 0);
        File schedules = new File(BoardSerialHelper.regularDir, "DEFAULT");
        assertTrue(new File(schedules, "04,1230,-MTWTFS,Lunch Break,1002,B.mp3").length() > 0);
        // The slash in the clip name makes a folder named after the first five fields, holding
        // "002.ai".
        assertTrue(new File(schedules, "03,0900,-MTWTF-,Thought for the day,AB/002.ai").isFile());

        main.pause().stop().destroy();
        // Built from the restart intent, as the system would after the exit.
        MainActivity after = startMain(restart).get();
        assertEquals("DEMO PUBLIC SCHOOL", ((TextView) after.findViewById(R.id.lblInstitution)).getText().toString().trim());
        Spinner spinner = after.findViewById(R.id.spnSchedule);
        // Two schedules for the institution that logged in.
        assertEquals(2, spinner.getCount());
        ImageView logo = after.findViewById(R.id.imgInstitutionLogo);
        // The logo comes from the downloaded file as a bitmap, not from a bundled drawable.
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void loginRefusalsSayWhyAndChangeNothing() throws Exception {
        MainActivity main = startMain(null).get();
        // Created beforehand so the test can prove that a refused login deletes nothing.
        File kept = new File(BoardSerialHelper.regularDir, "DEFAULT/01,0830,SMTWTFS,Bell,1001,AB.mp3");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        SettingsActivity settings = openSettings(main);
        login(settings, "DEMO01", "wrong");
        String refused = "Please check user id and password. Cloud Login Failed";
        BackgroundWorkTest.idleUntil(() -> ShadowToast.showedToast(refused));
        assertTrue(ShadowToast.showedToast(refused));
        // The institution preference is still empty after a refused login.
        assertEquals("", BoardSerialHelper.readPreference("CURRENT_INSTITUTION", app));
        assertTrue(kept.exists());

        int asked = cloud.requests().size();
        login(settings, " ", "demo123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Invalid user ID"));
        // A request count unchanged from before shows the blank code was rejected without
        // contacting the server.
        assertEquals(asked, cloud.requests().size());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the button refuses before any dialog opens.
        shadowOf(network).setActiveNetworkInfo(null);
        settings.findViewById(R.id.btnCloudSync).performClick();
        assertTrue(ShadowToast.showedToast("No internet. Please connect and try again"));
    }

    @Test
    public void syncDropsACodeLeavingTheFolderFallsBackToBundledBirthdayMusicAndDropsALogoThe404s() throws Exception {
        // DEMO02: no birthday music or logo on the server, an empty API key, broadcast on, and a row whose code leads out
        File schedulesFile = new File(data, "schedules.json");
        // Adds a row whose timetable code would climb two levels out of the schedule folder.
        Files.write(schedulesFile.toPath(), new String(Files.readAllBytes(schedulesFile.toPath())).replace("\"DEMO02\": [",
                "\"DEMO02\": [{\"tt_TimeTableCode\": \"../../escape\", \"tt_TimerNo\": 2, \"tt_RingAt\": \"10:00\", "
                        + "\"tt_Weekdays\": 124, \"tt_Description\": \"Out\", \"tt_RingCode\": \"1002\"},").getBytes());
        MainActivity main = startMain(null).get();
        // A saved key must survive a sync whose institution has an empty key.
        BoardSerialHelper.saveSetting(BoardSerialHelper.apiKeyParamName, "earlier-key", app);
        // Copied in first so the test can show that the server's 404 removes it.
        File staleLogo = new File(app.getFilesDir(), "instlogo_DEMO02.png"); // the server has none: 404
        Files.copy(new File(data, "logos/DEMO01.png").toPath(), staleLogo.toPath());
        login(openSettings(main), "DEMO02", "second456");
        runUntilExit(app);

        // The valid rows are still written despite the escaping row.
        assertTrue(new File(BoardSerialHelper.regularDir, "DEFAULT/01,0915,-MTWTF-,First Period,1002,AB.mp3").length() > 0);
        // The escaping row leaves no file beside the files folder and none relative to regularDir.
        assertFalse(new File(app.getFilesDir().getParentFile(), "escape").exists());
        assertFalse(new File(BoardSerialHelper.regularDir, "../../escape").exists());
        try (InputStream bundled = app.getResources().openRawResource(R.raw.birthday_bgm)) {
            // Equal length with the raw birthday_bgm resource shows the bundled music was copied
            // in when the server had none.
            assertEquals(bundled.readAllBytes().length, new File(app.getFilesDir(), "bwm_DEMO02.mp3").length());
        }
        assertEquals("earlier-key", BoardSerialHelper.readPreference(BoardSerialHelper.apiKeyParamName, app));
        assertEquals("YES", BoardSerialHelper.readPreference("meghavani_broadcast", app));
        assertFalse(staleLogo.exists());
    }

    @Test
    public void timetableSyncWithAClipThatFailsToDownloadIsNotReportedAsSuccess() throws Exception {
        Files.delete(new File(data, "clips/1004.mp3").toPath()); // the Last Bell's clip: 404
        // Set by hand because doInBackground is called directly, without the startup that would
        // set them.
        Global.RBAPP_HOST = cloud.rbappUrl();
        Global.FOLDER_REGULAR = temp.newFolder("rb_regular").getPath();
        String result = new TimeTable_CloudSync("DEMO01", "demo123", app).doInBackground();
        // The clips that did download are still written.
        assertTrue(new File(Global.FOLDER_REGULAR, "DEFAULT/04,1230,-MTWTFS,Lunch Break,1002.mp3").length() > 0);
        assertEquals("", result);
    }

    @Test
    public void syncAllAsksFirstThenSyncsAndTodaysBirthdaysShowAfterTheRestart() throws Exception {
        ActivityController<MainActivity> main = startMain(null);
        // With no institution code stored, the icon only shows a toast.
        main.get().findViewById(R.id.imgCloudSync).performClick();
        assertTrue(ShadowToast.showedToast("No institution set. Do a Cloud Login in Settings first."));

        // The same two settings a cloud login stores.
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", app);
        BoardSerialHelper.saveSetting("CURRENT_PASSWORD", "demo123", app);
        main.get().findViewById(R.id.imgCloudSync).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // No login request before the dialog's confirmation, so the sync asks first.
        assertEquals(0, cloud.requests().stream().filter(r -> r.contains("login.php")).count());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent restart = runUntilExit(app);

        main.pause().stop().destroy();
        MainActivity after = startMain(restart).get();
        // One simulated second for the app to load today's birthdays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the birthday list the app loads from the students file (ticker, wishes, announcements)
        assertEquals(1, BoardSerialHelper.todaysBirthdays.size());
        assertEquals("Meera Nair", BoardSerialHelper.todaysBirthdays.get(0).getName());
        assertTrue(new File(app.getFilesDir(), "instlogo_DEMO01.png").length() > 0);
    }

    @Test
    public void oneTimeSchedulesDownloadHourlyAndOnTickerLongPressAndTheScreenListsThem() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", app);
        MainActivity main = startMain(null).get();
        // the first tick is the first hour: the next one-time file comes down and is confirmed
        for (int i = 0; i < 50 && cloud.confirmedOneTime().isEmpty(); i++) BackgroundWorkTest.idleUntil(() -> true);
        assertEquals("[DEMO01/203012311030.mp3]", cloud.confirmedOneTime().toString());
        // A long press on the ticker starts another download without waiting for the hour.
        main.findViewById(R.id.txtMarquee).performLongClick();
        for (int i = 0; i < 50 && cloud.confirmedOneTime().size() < 2; i++) BackgroundWorkTest.idleUntil(() -> true);
        assertEquals(2, cloud.confirmedOneTime().size());

        main.findViewById(R.id.layoutOtp).performClick();
        OneTimeSchedulesActivity screen = Robolectric.buildActivity(OneTimeSchedulesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listViewOTS);
        // The first list entry is the file that came down first.
        assertEquals("203012311030.mp3", list.getAdapter().getItem(0));
        assertEquals(2, list.getAdapter().getCount());
        // A file placed straight into the folder appears only after Refresh relists it.
        new File(BoardSerialHelper.otsDir, "203201010800.mp3").createNewFile();
        screen.findViewById(R.id.btnRefresh).performClick();
        assertEquals(3, list.getAdapter().getCount());
        int asked = cloud.requests().size();
        screen.findViewById(R.id.btnSyncNow).performClick();
        BackgroundWorkTest.idleUntil(() -> cloud.requests().size() > asked);
        // The first request after Sync Now asks for the next one-time download of the institution.
        assertTrue(cloud.requests().get(asked).contains("getnextdownload.php?inst_Id=DEMO01"));
        screen.findViewById(R.id.btnOpenCloud).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open Cloud opens the one-time admin page in a browser rather than an app screen.
        assertTrue(open.getDataString().endsWith("admin/onetime/"));
    }

    /**
     * The ticker line that the stored thought "Be kind" becomes: upper-cased after a fixed prefix.
     */
    private static final String THOUGHT = "\uD83D\uDCA1 THOUGHT FOR THE DAY: BE KIND";

    /** Today's thought of the day, as a fetch stores it. */
    private void storeThought() throws Exception {
        // Named with today's date, in the yyyyMMdd form the fetch uses, so the app treats it as
        // today's thought.
        Files.write(new File(app.getFilesDir(), "thought_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt").toPath(), "Be kind".getBytes());
    }

    @Test
    public void cachedNoticesShowAtStartAfterTheNextOtsLineAndTheThought() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", app);
        Files.write(new File(app.getFilesDir(), "notice_cache.txt").toPath(), "Old notice\nSecond notice\n".getBytes());
        storeThought();
        // Port 1 on the local host refuses connections, so only cached data can fill the ticker at
        // start.
        BoardSerialHelper.appBaseUrl = "http://127.0.0.1:1/"; // the cloud cannot be reached at start
        startMain(null);
        // The list is fetched once and then polled, which works because the ticker changes this
        // same list in place.
        List<String> ticker = ReflectionHelpers.getField(MarqueeText.getInstance(), "messages");
        BackgroundWorkTest.idleUntil(() -> ticker.contains(THOUGHT));
        // Five entries: one at index 0 that is not checked, the OTS line, the thought, then the
        // two cached notices upper-cased.
        assertEquals(ticker.toString(), 5, ticker.size());
        assertTrue(ticker.get(1), ticker.get(1).contains("OTS"));
        assertEquals(List.of(THOUGHT, "OLD NOTICE", "SECOND NOTICE"), ticker.subList(2, 5));
    }

    @Test
    public void anHourlyUpdateReplacesOnlyTheNoticesAndTheCache() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", app);
        storeThought();
        startMain(null);
        List<String> ticker = ReflectionHelpers.getField(MarqueeText.getInstance(), "messages");
        // Five entries once the thought and the server's two notices are in.
        BackgroundWorkTest.idleUntil(() -> ticker.size() == 5);
        assertEquals(List.of(THOUGHT, "PARENT-TEACHER MEETING ON SATURDAY AT 10 AM.",
                "ANNUAL SPORTS DAY ENTRIES CLOSE THIS FRIDAY."), ticker.subList(2, 5));

        // the cloud's notices change, and an hour later the fetch finds them
        Files.write(new File(data, "notices.json").toPath(), "{\"DEMO01\": [\"Exams start on Monday.\"]}".getBytes());
        // The offset grows by 61 minutes, so the app's clock jumps past the next hour without any
        // waiting. For example, +5:30 becomes +6:31.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 61 * 60000, "an hour and a minute on"));
        BackgroundWorkTest.idleUntil(() -> ticker.contains("EXAMS START ON MONDAY."));
        // Four entries: the old notices are gone, while the OTS line and the thought remain.
        assertEquals(ticker.toString(), 4, ticker.size());
        assertTrue(ticker.get(1), ticker.get(1).contains("OTS"));
        assertEquals(List.of(THOUGHT, "EXAMS START ON MONDAY."), ticker.subList(2, 4));
        // The cache now holds exactly the new notice, one per line.
        assertEquals("Exams start on Monday.\n", new String(Files.readAllBytes(new File(app.getFilesDir(), "notice_cache.txt").toPath())));
    }
}
