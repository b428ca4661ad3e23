package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudServer;
import stubs.Launcher;

/** Issue 9: the cloud sync jobs, each from where a user starts it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer().start(0);
        Launcher.pointAppAt(cloud, null);
        Launcher.startHost(app);
    }

    @After
    public void tearDown() {
        if (MainActivity.secondTimer != null) MainActivity.secondTimer.cancel();
        System.clearProperty("robolectric.bindRealServices");
        cloud.stop();
    }

    private ActivityController<MainActivity> startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class,
                intent != null ? intent : new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName())).setup();
    }

    /** Runs the main looper until the app exits its process (the restart) and returns the intent it started. */
    static Intent runUntilExit(Application app) throws InterruptedException {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            for (int i = 0; i < 300; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (Throwable thrown) {
                    for (Throwable t = thrown; t != null; t = t.getCause()) {
                        if (t instanceof ExitTrap.Exit) return shadowOf(app).getNextStartedActivity();
                    }
                    throw thrown;
                }
                Thread.sleep(100);
            }
        } finally {
            System.setSecurityManager(before);
        }
        throw new AssertionError("no exit; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Turns Runtime.exit into an exception (as stubs.Launcher does). */
    static class ExitTrap extends SecurityManager {
        static class Exit extends SecurityException {
            Exit(int status) {
                super("exit " + status);
            }
        }

        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }
    }

    private static void collectEdits(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectEdits(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void settingsCloudLoginSyncsEverythingAndRestartsIntoTheNewInstitution() throws Exception {
        ActivityController<MainActivity> main = startMain(null);
        main.get().findViewById(R.id.btnSettings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.btnCloudSync).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collectEdits(login.getWindow().getDecorView(), fields);
        fields.get(0).setText("DEMO01");
        fields.get(1).setText("demo123");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent restart = runUntilExit(app);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("DEMO01", BoardSerialHelper.readPreference("CURRENT_INSTITUTIONCODE", app));
        // students, wisdom and birthday music were fetched for the code that logged in
        assertTrue(cloud.requests().toString(), cloud.requests().contains("GET /rbapp/getstudentbirthdays.php?instcode=DEMO01"));
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "students_cache.txt").toPath())).contains("Anu Joseph"));
        assertTrue(new File(app.getFilesDir(), "bwm_DEMO01.mp3").length() > 0);
        File schedules = new File(BoardSerialHelper.regularDir, "DEFAULT");
        assertTrue(new File(schedules, "04,1230,-MTWTFS,Lunch Break,1002,B.mp3").length() > 0);
        assertTrue(new File(schedules, "03,0900,-MTWTF-,Thought for the day,AB/002.ai").isFile());

        main.pause().stop().destroy();
        MainActivity after = startMain(restart).get();
        assertEquals("DEMO PUBLIC SCHOOL", ((TextView) after.findViewById(R.id.lblInstitution)).getText().toString().trim());
        Spinner spinner = after.findViewById(R.id.spnSchedule);
        assertEquals(2, spinner.getCount());
    }
}
