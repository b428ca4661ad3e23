// The start: runs the app under Robolectric as Android would start it, doing the host's part and
// no more: the application from the manifest, MainActivity from the launcher intent, UsbService
// bound to it with the bell board's stand-in attached (its writes drained and printed), media
// player and speech engine able to play, the cloud and MQTT stand-ins running with the app's URL
// settings pointed at them. A new install starts first; then the sample institution (DEMO01) logs
// in through the app's own cloud sync, which ends in the app's restart: the launcher catches the
// process exit and starts MainActivity again with the restart intent. The one-second timer runs
// through a stretch of simulated time; the main screen is printed and saved as PNGs under
// target/screens/. Not a test: `mvn -B test -Dtest=stubs.Launcher -Dsurefire.failIfNoSpecifiedTests=false`
// (-Dlauncher.seconds=N sets the stretch, 70 by default, so that the minute's list reload after the start's AI script is seen).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import app.announce.CloudSyncTask;
import app.announce.InstitutionLogoCache;

import com.renveno.UsbService;
import com.renveno.UsbServiceTest;
import com.renveno.roboticbell.AnnouncementListener;
import com.renveno.roboticbell.BoardSerialHelper;
import com.renveno.roboticbell.LogUploadWorker;
import com.renveno.roboticbell.MainActivity;
import com.renveno.roboticbell.R;
import com.renveno.roboticbell.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-port-hdpi")
public class Launcher {

    private final Application app = RuntimeEnvironment.getApplication();
    private volatile boolean running = true;
    private int toastsShown;
    /** The console; the app's own output goes to target/screens/app.log. */
    private static final PrintStream console = System.out;

    /** The app's URL settings pointed at the stand-ins (stubs/README.md). */
    public static void pointAppAt(CloudServer cloud, Broker broker) {
        String base = cloud.getBaseUrl();
        BoardSerialHelper.appBaseUrl = BoardSerialHelper.legacyAppBaseUrl = cloud.rbappUrl();
        BoardSerialHelper.baseUrl = BoardSerialHelper.legacyBaseUrl = base;
        BoardSerialHelper.geminiUrl = cloud.geminiUrl();
        BoardSerialHelper.groqUrl = cloud.groqUrl();
        InstitutionLogoCache.logoBaseUrl = base + "admin/logos/";
        SettingsActivity.resolveUrl = base + "meghavani/api/resolve.php";
        SettingsActivity.remoteDesktopUrl = base + "downloads/remotedesktop.apk";
        SettingsActivity.meghavaniApkUrl = base + "downloads/meghavani.apk";
        LogUploadWorker.saveLogUrl = base + "save_log.php";
        AnnouncementListener.STREAM_BASE = base + "stream/";
        if (broker != null) AnnouncementListener.BROKER = broker.getUrl();
    }

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        PrintStream err = System.err;
        PrintStream appLog = new PrintStream(new FileOutputStream(new File(screens, "app.log")), true);
        System.setOut(appLog);
        System.setErr(appLog);
        ShadowLog.stream = appLog;
        CloudServer cloud = new CloudServer().start(0);
        Broker broker = new Broker().start(0);
        try {
            pointAppAt(cloud, broker);
            say("cloud stand-in " + cloud.getBaseUrl() + ", MQTT stand-in " + broker.getUrl()
                    + "; the app's own output and log go to target/screens/app.log");
            say("application " + app.getClass().getName());
            hostParts();

            say("--- a new install starts from the launcher");
            ActivityController<MainActivity> main = launch(launcherIntent());
            run(3);
            show(main.get(), "1-new-install");

            say("--- Settings > Cloud Sync with the sample login DEMO01 / demo123, as Settings starts it");
            BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONCODE", "DEMO01", main.get());
            BoardSerialHelper.saveSetting("CURRENT_PASSWORD", "demo123", main.get());
            new CloudSyncTask("DEMO01", "demo123", main.get()).execute();
            Intent restart = runUntilExit(120);

            say("--- the process ends and Android starts " + restart);
            processDies(main);
            main = launch(restart);
            int seconds = Integer.getInteger("launcher.seconds", 70);
            say("the one-second timer runs for " + seconds + " s");
            run(seconds);
            show(main.get(), "2-after-cloud-sync");
            processDies(main);
        } finally {
            running = false;
            System.clearProperty("robolectric.bindRealServices");
            broker.stop();
            cloud.stop();
            System.setOut(console);
            System.setErr(err);
        }
    }

    /**
     * What Android gives any start of the app: WorkManager started by the manifest's androidx.startup
     * provider (which Robolectric does not run here) and services created and bound for real.
     */
    public static void startHost(Application app) {
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notStarted) {
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        }
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The board on the USB port (its writes read and printed), clips that play for 3 s, a speech engine with the app's languages that starts and completes its files (run answers it). */
    private void hostParts() {
        startHost(app);
        UsbServiceTest.attachBoard(true);
        Thread drain = new Thread(() -> {
            byte[] buffer = new byte[256];
            while (running) {
                try {
                    UsbService service = MainActivity.usbService;
                    UsbDeviceConnection connection = service == null ? null : ReflectionHelpers.getField(service, "connection");
                    InputStream out = connection == null ? null : shadowOf(connection).getOutgoingDataStream();
                    if (out == null || out.available() == 0) {
                        Thread.sleep(20);
                        continue;
                    }
                    int n = out.read(buffer, 0, Math.min(out.available(), buffer.length));
                    say("board <- " + new String(buffer, 0, n).trim());
                } catch (Exception e) {
                    say("board stand-in: " + e);
                }
            }
        }, "board-stand-in");
        drain.setDaemon(true);
        drain.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        for (Locale locale : new Locale[] {Locale.ENGLISH, Locale.US, Locale.UK, new Locale("en", "IN"), new Locale("hi", "IN")}) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
        }
    }

    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        return intent.setClassName(app, found.get(0).activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private ActivityController<MainActivity> launch(Intent intent) {
        say("start " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The process ends: its activity, timer and service go. */
    private void processDies(ActivityController<MainActivity> main) {
        MainActivity.secondTimer.cancel();
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and its one-second timer run for this many simulated seconds, each about one real second. */
    private void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            long began = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            answerSpeechEngine();
            printToasts();
            Thread.sleep(Math.max(0, 1000 - (System.currentTimeMillis() - began)));
        }
    }

    /** Runs until the app exits the process (CloudSyncTask's restart); returns the intent it started. */
    private Intent runUntilExit(int seconds) throws InterruptedException {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            for (int i = 0; i < seconds * 5; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                } catch (Throwable thrown) {
                    if (!isExit(thrown)) throw thrown;
                    printToasts();
                    say("the app exited its process");
                    return shadowOf(app).getNextStartedActivity();
                }
                printToasts();
                Thread.sleep(200);
            }
        } finally {
            System.setSecurityManager(before);
        }
        throw new AssertionError("the cloud sync did not end in " + seconds + " s");
    }

    private static boolean isExit(Throwable thrown) {
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            if (t instanceof ExitTrap.Exit) return true;
        }
        return false;
    }

    /** Turns Runtime.exit into an exception, so the launcher's JVM outlives the app's process. */
    public static class ExitTrap extends SecurityManager {
        public static class Exit extends SecurityException {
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

    private static TextToSpeech answered;

    /**
     * The speech engine's part that its shadow leaves out, as a device's engine does it: it reports
     * its start to the app's listener and completes each file it is asked to write.
     */
    public static void answerSpeechEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null || tts == answered) return;
        answered = tts;
        ShadowTextToSpeech engine = Shadow.extract(tts);
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        if (engine.getOnInitListener() != null) engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            say("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
    }

    /** Prints what the main screen shows and saves it as target/screens/<name>.png. */
    private void show(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        say("=== main screen (" + name + ")");
        say("institution: " + text(root, R.id.lblInstitution) + "  " + text(root, R.id.lblWelcome));
        say("NOW " + text(root, R.id.txtNowValue) + "   NEXT " + text(root, R.id.txtNextValue)
                + "   date " + text(root, R.id.txtDateValue) + "   " + text(root, R.id.txtGreetingValue));
        CheckBox scheduleOn = activity.findViewById(R.id.scheduleTitle);
        say("schedule " + ((Spinner) activity.findViewById(R.id.spnSchedule)).getSelectedItem()
                + (scheduleOn.isChecked() ? ", bells on" : ", bells off"));
        RecyclerView rows = activity.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = rows.getAdapter();
        if (rows.getVisibility() != View.VISIBLE || adapter == null || adapter.getItemCount() == 0) {
            say("  " + text(root, R.id.txtNoSchedules));
        }
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            say(String.format("  %s %-5s %s  %-20s %s%s", text(row, R.id.serial_no), text(row, R.id.text_time),
                    text(row, R.id.text_days), text(row, R.id.text_belltype), text(row, R.id.text_desc),
                    row.isSelected() ? "   <- next" : ""));
        }
        say("ticker: " + text(root, R.id.txtMarquee));
        say("status: " + text(root, R.id.txtBatInfo));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("saved " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
    }

    private static void say(String line) {
        console.println("[start] " + line);
    }
}
