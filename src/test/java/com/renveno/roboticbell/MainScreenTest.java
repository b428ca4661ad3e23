/*
 * Drives MainActivity end to end under Robolectric with the local clock near 12:00. Each test
 * writes schedule folders, settings or cache files, launches through a launcher intent, then steps
 * the main looper and real time together. It checks views, the sources recorded from the media
 * player, the ticker's messages or the board's USB output. setUp resets static state in
 * BoardSerialHelper and MarqueeText that would otherwise carry from one test to the next, and
 * tearDown cancels the static second timer. restart tears the current activity down before
 * launching again, so saved settings and rings already made are checked across launches.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudServer;
import stubs.Launcher;

/** The main screen's jobs, run from the running app (its timer, buttons and spinner) at about 12:00 local time. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final Application application = RuntimeEnvironment.getApplication();
    /** What the media player was given to play, in order. */
    private final List<String> played = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the latest launch so restart can pause, stop and destroy it.
     */
    private ActivityController<MainActivity> controller;
    private File schedules;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // 12:00 local time, with the rest of the minute left for the test
        while (System.currentTimeMillis() / 1000 % 60 > 40) Thread.sleep(500);
        // Computed after the wait above, which leaves at least about 20 seconds of the minute. The
        // offset is 720 minus the minutes past UTC midnight: at 13:40 UTC that is 720 - 820 =
        // -100, giving GMT-01:40 and a local 12:00.
        long offset = 720 - System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        cloud = new CloudServer().start(0);
        Launcher.pointAppAt(cloud, null);
        Launcher.startHost(application);
        // frames come as the clock moves, so endless animations (the player's orb) don't hold idle()
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Every source the player is given is appended to played, read from its private dataSource
        // field, and reported as a 100 ms clip so playbacks end quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // Static fields outlive a test, so these are reset to give each test the same starting
        // board state.
        BoardSerialHelper.paused = false;
        BoardSerialHelper.nextBellHour = BoardSerialHelper.nextBellMinute = 99;
        BoardSerialHelper.todaysBirthdays = null;
        // Clears the singleton so that ticker() reads the ticker built by this test's activity.
        ReflectionHelpers.setStaticField(MarqueeText.class, "instance", null);
        schedules = new File(application.getFilesDir(), "rb_regular");
    }

    @After
    public void tearDown() {
        if (MainActivity.secondTimer != null) MainActivity.secondTimer.cancel();
        TimeZone.setDefault(zone);
        System.clearProperty("robolectric.bindRealServices");
        cloud.stop();
    }

    // ------------------------------------------------------------------ helpers

    private File entry(String schedule, String name) throws Exception {
        // Names may contain a slash: "REGULAR" with "F/1_a.mp3" creates folder F and an empty part
        // file inside it.
        File file = new File(schedules, schedule + "/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    private MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(application, MainActivity.class.getName());
        // setup() runs create, start and resume; the 300 ms idle then lets posted startup work
        // run.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(300);
        return controller.get();
    }

    private MainActivity restart() {
        // Cancelled first, since the timer is static and would keep ticking for the destroyed
        // activity.
        MainActivity.secondTimer.cancel();
        controller.pause().stop().destroy();
        return start();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until playback has started and ended (PlaybackTask holds paused meanwhile). */
    private void awaitPlayback() throws InterruptedException {
        // At most 150 passes of 100 ms looper time and 200 ms real sleep, about 45 s of waiting;
        // the loop stops once a source is recorded and paused is false again.
        for (int i = 0; i < 150 && (played.isEmpty() || BoardSerialHelper.paused); i++) {
            idle(100);
            Thread.sleep(200);
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<View> rows(MainActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // A forced 480 by 2000 measure and layout makes the recycler create child views; only rows
        // that fit are returned.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(recycler.getChildAt(i));
        return rows;
    }

    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.text_time)).getText() + " "
                + ((TextView) row.findViewById(R.id.text_belltype)).getText() + " "
                + ((TextView) row.findViewById(R.id.text_desc)).getText();
    }

    private String path(String schedule, String name) {
        // Built in the form the player receives, so played entries can be compared as strings.
        return schedules.getAbsolutePath() + "/" + schedule + "/" + name;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void aMainScreenStartedAgainStopsTheTimerOfTheOneBefore() {
        // The second launch is expected to cancel the first one's timer: both time labels are
        // blanked, and only the later activity refills its label within two seconds.
        MainActivity before = start();
        MainActivity again = start();
        ((TextView) before.findViewById(R.id.txtNowValue)).setText("");
        ((TextView) again.findViewById(R.id.txtNowValue)).setText("");
        idle(2000);
        assertEquals("", text(before, R.id.txtNowValue));
        assertTrue(text(again, R.id.txtNowValue).length() > 0);
    }

    @Test
    public void todaysListShowsPartsAndAiMarksAndAnEmptyDayNamesTheDay() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", application);
        String folder = "01,1230,SMTWTFS,Assembly,B";
        // Parts are written out of name order, but the expected description lists 1_1003 before
        // 2_1001. The .ai text "Prayer" together with its generated temp .wav yields AISUCCESS and
        // the temp file's name.
        entry("REGULAR", folder + "/2_1001.wav");
        entry("REGULAR", folder + "/1_1003.wav");
        write(new File(schedules, "REGULAR/" + folder + "/3_talk.ai"), "Prayer");
        entry("REGULAR", PaScriptGenerator.buildTempName(folder + "/3_talk.ai", ".wav"));
        entry("REGULAR", "02,0900,SMTWTFS,Lunch,1002,A.mp3");
        // This schedule's only entry has no day letters, so selecting HOLIDAY leaves today empty.
        entry("HOLIDAY", "01,0900,-------,Never,1001,AB.mp3");

        MainActivity activity = start();
        List<View> rows = rows(activity);
        // At 12:00 the 12:30 Assembly row is the next bell, hence it is expected to be selected.
        assertEquals("09:00 Lunch 1002", row(rows.get(0)));
        assertEquals("12:30 Assembly 1_1003+2_1001+Prayer+AISUCCESS+"
                + new File(PaScriptGenerator.buildTempName("3_talk.ai", "")).getName(), row(rows.get(1)));
        assertTrue(rows.get(1).isSelected());

        Spinner spinner = activity.findViewById(R.id.spnSchedule);
        spinner.setSelection(((android.widget.ArrayAdapter) spinner.getAdapter()).getPosition("HOLIDAY"));
        idle(300);
        // dayNames is indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
        // Saturday.
        String day = BoardSerialHelper.dayNames[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
        assertEquals(application.getString(R.string.no_schedules_for_day, day), text(activity, R.id.txtNoSchedules));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoSchedules).getVisibility());
    }

    @Test
    public void choosingAScheduleSavesItReloadsTheListAndTheNextStartOpensOnIt() throws Exception {
        entry("REGULAR", "01,1230,SMTWTFS,Lunch,1002,AB.mp3");
        entry("EXAM", "01,1300,SMTWTFS,Exam Bell,1001,AB.mp3");
        MainActivity activity = start();
        idle(1100);
        Spinner spinner = activity.findViewById(R.id.spnSchedule);
        // With no saved schedule the spinner may open on either folder, so the expected values
        // follow whichever one it shows.
        String first = spinner.getSelectedItem().toString();
        assertEquals(first.equals("EXAM") ? "13:00" : "12:30", text(activity, R.id.txtNextValue));

        String other = first.equals("EXAM") ? "REGULAR" : "EXAM";
        spinner.setSelection(((android.widget.ArrayAdapter) spinner.getAdapter()).getPosition(other));
        // 1100 ms lets at least one once-per-second tick refresh the next-bell label.
        idle(1100);
        assertEquals(other, BoardSerialHelper.readPreference("CURRENT_SCHEDULE", application));
        assertEquals(other.equals("EXAM") ? "13:00 Exam Bell 1001" : "12:30 Lunch 1002", row(rows(activity).get(0)));
        assertEquals(other.equals("EXAM") ? "13:00" : "12:30", text(activity, R.id.txtNextValue));

        // The relaunch means the choice must come back from the saved preference.
        activity = restart();
        assertEquals(other, ((Spinner) activity.findViewById(R.id.spnSchedule)).getSelectedItem());
    }

    @Test
    public void dueEntriesRingOnceAsOnePlaylistWithTheBirthdayMusicUnderTheWish() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", application);
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", application);
        String folder = "01,1200,SMTWTFS,Assembly,B";
        entry("REGULAR", folder + "/2_b.mp3");
        entry("REGULAR", folder + "/1_a.mp3");
        // Both 1200 entries are due at the test's 12:00. The BW ring code and bwm_DEMO01.mp3,
        // whose name carries the saved institution code, are expected to put the music right
        // before the wish.
        entry("REGULAR", "02,1200,SMTWTFS,Birthday Wish,BW,A.mp3");
        entry("REGULAR", "03,1230,SMTWTFS,Lunch,1002,AB.mp3");
        File music = new File(application.getFilesDir(), "bwm_DEMO01.mp3");
        music.createNewFile();

        MainActivity activity = start();
        awaitPlayback();
        assertEquals("12:30", text(activity, R.id.txtNextValue));
        List<String> rung = new ArrayList<>(played);
        // Four sources: the folder's two parts in name order, the birthday music and the wish.
        assertEquals(4, rung.size());
        int part = rung.indexOf(path("REGULAR", folder + "/1_a.mp3"));
        assertEquals(path("REGULAR", folder + "/2_b.mp3"), rung.get(part + 1));
        int wish = rung.indexOf(path("REGULAR", "02,1200,SMTWTFS,Birthday Wish,BW,A.mp3"));
        assertEquals(music.getAbsolutePath(), rung.get(wish - 1));

        // A relaunch within the same minute must not ring again, so the count stays at four.
        restart();
        Thread.sleep(500);
        idle(100);
        assertEquals(4, played.size());
    }

    @Test
    public void manualBellButtonsPlayTheirClipsAndNextPlaysTheNextEntry() throws Exception {
        BoardSerialHelper.saveSetting(BoardSerialHelper.buttonsVisibilityKey, "YES", application);
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", application);
        entry("REGULAR", "01,1230,SMTWTFS,Lunch,1002,AB.mp3");
        MainActivity activity = start();
        // Each button is clicked and waited on in turn, up to 100 passes, so the clips are
        // recorded in click order; the next-bell button plays the 12:30 entry.
        for (int id : new int[] {R.id.singlebell, R.id.doublebell, R.id.longbell, R.id.nextbell}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            int before = played.size();
            activity.findViewById(id).performClick();
            for (int i = 0; i < 100 && (played.size() == before || BoardSerialHelper.paused); i++) {
                idle(100);
                Thread.sleep(200);
            }
        }
        List<String> names = new ArrayList<>();
        for (String clip : played) {
            names.add(new File(clip).getName());
            assertTrue(clip, new File(clip).exists());
        }
        assertEquals("[sb.mp3, db.mp3, lb.mp3, 01,1230,SMTWTFS,Lunch,1002,AB.mp3]", names.toString());
        assertTrue(new File(played.get(0)).length() > 0);
    }

    @Test
    public void oneTimeScheduleRingsAtItsMinuteAndTheTickerNamesTheNextOne() throws Exception {
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        File ots = new File(application.getFilesDir(), "ots");
        ots.mkdirs();
        // One-time schedules are files named yyyyMMddHHmm under files/ots; 1300 is later than now,
        // so the ticker names it upper-cased.
        new File(ots, today + "1300.mp3").createNewFile();
        start();
        assertTrue(ticker().contains("NEXT OTS: " + today + "1300.MP3"));

        new File(ots, today + "1200.mp3").createNewFile();
        // The 1200 file is due now: the first restart rings it, and the second checks it is not
        // rung again, leaving a single played source.
        restart();
        awaitPlayback();
        restart();
        Thread.sleep(500);
        idle(100);
        assertEquals("[" + new File(ots, today + "1200.mp3").getAbsolutePath() + "]", played.toString());
    }

    private static List<String> ticker() {
        // Reads the private message list of the live MarqueeText instance.
        return ReflectionHelpers.getField(MarqueeText.getInstance(), "messages");
    }

    @Test
    public void aRowTapPlaysItAndItsDotShowsTheRingCodeAndOpensTheAiScreen() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", application);
        String folder = "01,1230,SMTWTFS,Quiz,AB";
        entry("REGULAR", folder + "/1_q.mp3");
        entry("REGULAR", folder + "/1001.wav");
        // ai.txt supplies the prompt and response that the dot's AI screen receives as extras.
        write(new File(schedules, "REGULAR/" + folder + "/ai.txt"), "{\"prompt\":\"Ask\",\"response\":\"Answer\"}");
        MainActivity activity = start();
        View row = rows(activity).get(0);
        row.performClick();
        awaitPlayback();
        // Tapping the row plays its parts in name order, 1_q.mp3 before 1001.wav.
        assertEquals("[" + path("REGULAR", folder + "/1_q.mp3") + ", " + path("REGULAR", folder + "/1001.wav") + "]",
                played.toString());

        while (shadowOf(application).getNextStartedActivity() != null) ;
        // The drain loop above empties queued starts, so the next started activity is the one this
        // click opens; the click is also expected to show a popup holding the ring code 1001.
        rows(activity).get(0).findViewById(R.id.imgNotification).performClick();
        Intent ai = shadowOf(application).getNextStartedActivity();
        assertEquals(AIActivity.class.getName(), ai.getComponent().getClassName());
        assertEquals("Ask", ai.getStringExtra("extra_prompt"));
        assertEquals("Answer", ai.getStringExtra("extra_ai_response"));
        View tip = shadowOf(application).getLatestPopupWindow().getContentView();
        assertEquals("1001", ((TextView) tip.findViewById(R.id.txtTooltip)).getText().toString());
    }

    @Test
    public void headerGreetsByTheHourWithInstitutionLogoThemeAndMetallicDial() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTION", "Demo Public School", application);
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", application);
        BoardSerialHelper.saveSetting(BoardSerialHelper.clockStyleKey, "YES", application);
        BoardSerialHelper.institutionCode = "DEMO01";
        // A 7 by 5 PNG is written where the logo cache looks, so a shown bitmap of width 7 proves
        // it came from this file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(
                app.announce.InstitutionLogoCache.logoFile(application))) {
            android.graphics.Bitmap.createBitmap(7, 5, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = start();
        HolidayGreetings.Greeting holiday = HolidayGreetings.getTodayGreeting();
        // At 12:00 the greeting is Good Afternoon unless HolidayGreetings has one for today.
        assertEquals(holiday != null ? holiday.text : "Good Afternoon", text(activity, R.id.txtGreetingValue));
        assertEquals("DEMO PUBLIC SCHOOL", text(activity, R.id.lblInstitution));
        android.widget.ImageView logo = activity.findViewById(R.id.imgInstitutionLogo);
        assertEquals(7, ((android.graphics.drawable.BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(BoardSerialHelper.getLighterThemeColor(),
                ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
        assertTrue(ReflectionHelpers.getField(activity.findViewById(R.id.analogClock), "dialBitmap") != null);
    }

    @Test
    public void tickerShowsWelcomeOrBirthdayLineAndNextOtsAndATapOpensMiscellaneous() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_INSTITUTION", "Demo School", application);
        MainActivity activity = start();
        Thread.sleep(500);
        idle(300);
        // With no OTS files and no birthdays, the ticker holds the upper-cased welcome line and
        // the no-OTS line.
        assertEquals("[DEMO SCHOOL WELCOMES YOU... , NO UPCOMING OTS]", ticker().toString());
        while (shadowOf(application).getNextStartedActivity() != null) ;
        activity.findViewById(R.id.txtMarquee).performClick();
        assertEquals(MiscellaneousActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());

        // a birthday today takes slot 0 once the day's birthdays are loaded
        write(new File(application.getFilesDir(), "students_cache.txt"), "id,code,name,class,dob\n1,S1,Asha,5A,2015-"
                + new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date()) + "\n");
        // The cache row's dob ends in today's month and day, so after the relaunch Asha counts as
        // a birthday today.
        restart();
        assertTrue(ticker().get(0), ticker().get(0).contains("Asha - Class 5A"));
    }

    @Test
    public void topBarHoverShowsTheNavigationBarLeavingHidesItAndATapToggles() {
        // Unpaused so the bar's slide animations finish within the idle calls.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false); // frames at once: the bar's slide animations end
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.topBar);
        View nav = activity.findViewById(R.id.topNavBar);
        View inBar = activity.findViewById(R.id.txtBatInfo);
        // Hover enter at y = 5 is expected to show the navigation bar, and the exit at y = 5000 to
        // hide it after the idle.
        inBar.dispatchGenericMotionEvent(hover(android.view.MotionEvent.ACTION_HOVER_ENTER, 5));
        idle(300);
        assertEquals(View.VISIBLE, nav.getVisibility());
        inBar.dispatchGenericMotionEvent(hover(android.view.MotionEvent.ACTION_HOVER_EXIT, 5000));
        idle(700);
        assertEquals(View.GONE, nav.getVisibility());
        bar.performClick();
        idle(300);
        assertEquals(View.VISIBLE, nav.getVisibility());
        bar.performClick();
        idle(300);
        assertEquals(View.GONE, nav.getVisibility());
    }

    private static android.view.MotionEvent hover(int action, float y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, 5, y, 0);
        // Marked as mouse input so the views treat the event as pointer hover.
        event.setSource(android.view.InputDevice.SOURCE_MOUSE);
        return event;
    }

    @Test
    public void amplifierSwitchSendsChannelBAndTheApplifierSwitchComesBack() throws Exception {
        com.renveno.UsbServiceTest.attachBoard(true);
        MainActivity activity = start();
        ((android.widget.Switch) activity.findViewById(R.id.amplifier_switch)).performClick();
        // The first click is expected to send "<N<N<N" to the board, and the second click
        // "<F<F<F".
        assertTrue(awaitBoard("<N<N<N"));
        ((android.widget.Switch) activity.findViewById(R.id.amplifier_switch)).performClick();
        assertTrue(awaitBoard("<F<F<F"));

        ((android.widget.Switch) activity.findViewById(R.id.swApplifier)).performClick();
        // The applifier switch is flipped before the relaunch, and its checked state must be
        // restored.
        activity = restart();
        assertTrue(((android.widget.Switch) activity.findViewById(R.id.swApplifier)).isChecked());
    }

    /**
     * Accumulates across awaitBoard calls in one test, so a later search also sees bytes read
     * earlier.
     */
    private final StringBuilder board = new StringBuilder();

    /** Reads what the board received until it holds the text. */
    private boolean awaitBoard(String text) throws Exception {
        // Up to 200 passes of 50 ms looper time and 150 ms real sleep, about 40 s; unlike
        // MainScreen.boardReceived, this loop sends no reply.
        for (int i = 0; i < 200 && board.indexOf(text) < 0; i++) {
            idle(50);
            Thread.sleep(150);
            java.io.InputStream out = shadowOf((android.hardware.usb.UsbDeviceConnection)
                    ReflectionHelpers.getField(MainActivity.usbService, "connection")).getOutgoingDataStream();
            while (out.available() > 0) board.append((char) out.read());
        }
        return board.indexOf(text) >= 0;
    }

    @Test
    public void institutionTapChecksTheBellsAndTheButtonsOpenTheirScreens() throws Exception {
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", application);
        entry("REGULAR", "01,1200,SMTWTFS,Now Bell,1001,AB.mp3");
        MainActivity activity = start();
        awaitPlayback();
        played.clear();
        // Overwritten before the tap; the assertion below expects the tap's check to play the
        // 12:00 entry once more.
        BoardSerialHelper.saveSetting("lastRingedTimeStamp", "", application);
        activity.findViewById(R.id.lblInstitution).performClick();
        awaitPlayback();
        assertEquals("[" + path("REGULAR", "01,1200,SMTWTFS,Now Bell,1001,AB.mp3") + "]", played.toString());

        while (shadowOf(application).getNextStartedActivity() != null) ;
        List<String> opened = new ArrayList<>();
        for (int id : new int[] {R.id.btnYoutube, R.id.btnHome, R.id.btnAnnounce, R.id.lytApplifier, R.id.btnEmergency,
                R.id.btnAI, R.id.btnSettings, R.id.layoutOtp}) {
            activity.findViewById(id).performClick();
            Intent intent = shadowOf(application).getNextStartedActivity();
            // The YouTube button starts an intent by URL, so its data string is recorded instead
            // of a class name.
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString());
        }
        assertEquals("[https://www.youtube.com, .MiscellaneousActivity, .SpeakerListActivity, .TextToSpeechActivity, "
                + ".EmergencyManagementActivity, .AIActivity, .SettingsActivity, .OneTimeSchedulesActivity]", opened.toString());
    }

    @Test
    public void offSwitchesUntickedBoxRingsNothingButtonsHiddenNoFoldersGiveDefault() throws Exception {
        MainActivity activity = start();
        // With no schedule folders the spinner falls back to DEFAULT, and without the buttons
        // setting the manual bell buttons are invisible.
        assertEquals("DEFAULT", ((Spinner) activity.findViewById(R.id.spnSchedule)).getSelectedItem());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.singlebell).getVisibility());

        // An entry due now is added and the schedule box is unticked; the list is then expected to
        // show the row while nothing plays.
        entry("DEFAULT", "01,1200,SMTWTFS,Now Bell,1001,AB.mp3");
        ((android.widget.CheckBox) activity.findViewById(R.id.scheduleTitle)).setChecked(false);
        ReflectionHelpers.setField(activity, "lastMinute", -1); // as when the minute changes
        idle(1100);
        Thread.sleep(500);
        idle(100);
        assertEquals(1, rows(activity).size());
        assertEquals("[]", played.toString());
    }
}
