/*
 * Robolectric tests of MeghavaniHandoff. When a package named com.renveno.meghavani is installed,
 * a begin, two handOvers and an end must make the first three started services BEGIN, APPEND and
 * END. When it is not installed, no service may start. The handoff sends from a worker thread, so
 * the checks poll the shadow application's started-service queue instead of reading it right after
 * the calls. Both tests use the same singleton from getInstance.
 */
package app.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MeghavaniHandoffTest {

    /**
     * Writes a small file in the app's files directory, with its own name as its content, so a
     * FileProvider URI has a real file to point at.
     */
    private static File clip(Application app, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(name);
        }
        return file;
    }

    /** The handoff's worker thread starts the services: wait for them. */
    private static List<Intent> started(ShadowApplication shadow, int count) throws Exception {
        List<Intent> intents = new ArrayList<>();
        // The worker gets up to five seconds. On timeout the list is shorter than count, and the
        // size assert reports it.
        long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (intents.size() < count && System.nanoTime() < until) {
            Intent next = shadow.getNextStartedService();
            // getNextStartedService removes the intent it returns, so each one is seen once. Empty
            // polls sleep 20 ms.
            if (next != null) intents.add(next); else Thread.sleep(20);
        }
        return intents;
    }

    @Test
    public void installedMeghavaniGetsBeginAppendEndWithReadGrants() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.renveno.meghavani";
        // Registers the package with the shadow PackageManager so the handoff finds Meghavani
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);

        MeghavaniHandoff handoff = MeghavaniHandoff.getInstance();
        handoff.begin(app, "Period 1");
        handoff.handOver(app, clip(app, "a.mp3"));
        handoff.handOver(app, clip(app, "b.mp3"));
        handoff.end(app);

        List<Intent> intents = started(shadowOf(app), 3);
        assertEquals(3, intents.size());
        assertEquals("com.renveno.meghavani.external.BEGIN", intents.get(0).getAction());
        assertEquals("Period 1", intents.get(0).getStringExtra("title"));
        assertEquals("com.renveno.meghavani.external.APPEND", intents.get(1).getAction());
        assertEquals("com.renveno.meghavani.external.END", intents.get(2).getAction());
        // Only the first two intents, BEGIN and APPEND, are checked for a read grant. Each must
        // also have a clip URI under this app's .fileprovider authority and the caller
        // PendingIntent that answers come back through.
        for (int i = 0; i < 2; i++) {
            Intent intent = intents.get(i);
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = intent.getClipData().getItemAt(0).getUri();
            assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
            assertNotNull(intent.getParcelableExtra("caller"));
        }
    }

    @Test
    public void nothingIsSentWithoutMeghavani() throws Exception {
        // No package is registered in this test, so the handoff should see Meghavani as absent.
        Application app = RuntimeEnvironment.getApplication();
        MeghavaniHandoff handoff = MeghavaniHandoff.getInstance();
        handoff.begin(app, "x");
        handoff.handOver(app, clip(app, "c.mp3"));
        handoff.end(app);
        // Nothing can be awaited here, so a fixed 200 ms gives the worker time to start a service
        // if it were going to. A null result then means none was started.
        Thread.sleep(200);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
