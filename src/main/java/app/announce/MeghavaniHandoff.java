package app.announce;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.renveno.roboticbell.MeghavaniResultReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands files to the Meghavani app's external broadcast service through
 * explicit service intents sent from a single background thread. Failures
 * are logged and otherwise ignored.
 */
public final class MeghavaniHandoff {

    private static final String TARGET_PACKAGE = "com.renveno.meghavani";
    private static final String ACTION_BEGIN = "com.renveno.meghavani.external.BEGIN";
    private static final String ACTION_APPEND = "com.renveno.meghavani.external.APPEND";
    private static final String ACTION_END = "com.renveno.meghavani.external.END";

    /**
     * A single shared instance, so the session state is the same for every caller in the process.
     */
    private static final MeghavaniHandoff instance = new MeghavaniHandoff();

    public static MeghavaniHandoff getInstance() {
        return instance;
    }

    /**
     * One thread runs the intents in the order they were queued, so BEGIN goes before APPEND and
     * END. A daemon thread does not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(
            runnable -> {
                Thread thread = new Thread(runnable, "meghavani-handoff");
                thread.setDaemon(true);
                return thread;
            });

    // grants kept from the previous session, revoked at the next begin()
    private final ArrayList<Uri> grantedUris = new ArrayList<>();
    // grants made since the last begin()
    private final ArrayList<Uri> pendingUris = new ArrayList<>();
    // whether a session is open and whether its BEGIN has been queued
    private volatile boolean sessionOpen;
    private volatile boolean beginSent;
    // title sent with BEGIN
    private volatile String title = "";

    private MeghavaniHandoff() {
    }

    /**
     * Opens a session when Meghavani is installed and revokes the grants kept
     * from the session before. BEGIN goes out with the first handed-over file.
     */
    public void begin(Context context, String title) {
        try {
            // With the package absent the session stays closed, so handOver does nothing.
            if (!isMeghavaniInstalled(context)) {
                sessionOpen = false;
                return;
            }
            // Grants move one step per begin(). A file handed over in session 1 stays readable
            // through session 2 and is revoked when session 3 begins.
            revokeGrants(context);
            sessionOpen = true;
            beginSent = false;
            // A null title is sent as an empty string.
            this.title = title == null ? "" : title;
        } catch (Throwable throwable) {
            sessionOpen = false;
            Log.w("MeghavaniHandoff", "begin failed", throwable);
        }
    }

    /**
     * Closes the session and queues END if a BEGIN was queued in it.
     */
    public void end(Context context) {
        try {
            // No END goes out when no file was sent, matching the BEGIN that was never sent.
            if (!sessionOpen || !beginSent) {
                sessionOpen = false;
                beginSent = false;
                return;
            }
            sessionOpen = false;
            beginSent = false;
            // The application context is captured so the queued task does not hold on to an
            // Activity.
            Context applicationContext = context.getApplicationContext();
            worker.execute(() -> sendEnd(applicationContext));
        } catch (Throwable throwable) {
            Log.w("MeghavaniHandoff", "end failed", throwable);
        }
    }

    /**
     * Queues a BEGIN without a file when Meghavani is installed; the session
     * state is left unchanged.
     */
    public void probe(Context context) {
        try {
            if (!isMeghavaniInstalled(context)) {
                return;
            }
            Context applicationContext = context.getApplicationContext();
            // sendIntent reads the title field when the task runs, so a begin() called before then
            // changes the title this sends.
            worker.execute(() -> sendBegin(applicationContext));
        } catch (Throwable throwable) {
            Log.w("MeghavaniHandoff", "probe failed", throwable);
        }
    }

    /**
     * Grants Meghavani read access to the file and queues BEGIN for the first
     * file of an open session, APPEND for the following ones.
     */
    public void handOver(Context context, File file) {
        try {
            // A closed session, a null file or a missing file is ignored without logging.
            if (!sessionOpen || file == null || !file.exists()) {
                return;
            }
            // The authority must match the provider declared for package + ".fileprovider". A file
            // outside that provider's paths throws here and is only logged below.
            Uri uri = FileProvider.getUriForFile(
                    context, context.getPackageName() + ".fileprovider", file);
            context.grantUriPermission(TARGET_PACKAGE, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Same lock as revokeGrants, which moves this list into grantedUris.
            synchronized (pendingUris) {
                pendingUris.add(uri);
            }
            // The first file of a session goes out as BEGIN carrying that file; every later file
            // goes out as APPEND.
            boolean isBegin = !beginSent;
            beginSent = true;
            Context applicationContext = context.getApplicationContext();
            worker.execute(() -> sendBeginOrAppend(applicationContext, isBegin, uri));
        } catch (Throwable throwable) {
            Log.w("MeghavaniHandoff", "could not hand over " + file, throwable);
        }
    }

    /**
     * Whether the Meghavani package is installed.
     */
    private boolean isMeghavaniInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent or not
            // visible to this app, which counts as not installed.
            context.getPackageManager().getPackageInfo(TARGET_PACKAGE, 0);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private void sendBeginOrAppend(Context context, boolean isBegin, Uri uri) {
        sendIntent(context, isBegin ? ACTION_BEGIN : ACTION_APPEND, uri);
    }

    private void sendBegin(Context context) {
        sendIntent(context, ACTION_BEGIN, null);
    }

    private void sendEnd(Context context) {
        sendIntent(context, ACTION_END, null);
    }

    private void sendIntent(Context context, String action, Uri uri) {
        try {
            Intent intent = new Intent(action)
                    .setComponent(new ComponentName(TARGET_PACKAGE,
                            "com.renveno.meghavani.service.ExternalBroadcastService"))
                    .putExtra("caller", createResultPendingIntent(context));
            if (ACTION_BEGIN.equals(action)) {
                intent.putExtra("title", title);
            }
            if (uri != null) {
                ArrayList<Uri> uris = new ArrayList<>(1);
                uris.add(uri);
                intent.putParcelableArrayListExtra("uris", uris);
                // Putting the URI in ClipData makes the read flag apply to it; a URI that is only
                // in an extra gets no grant from intent flags.
                intent.setClipData(ClipData.newRawUri("", uri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // A rejected start, such as a background-start restriction, is logged at info and the
            // queue continues.
            context.startService(intent);
        } catch (Throwable throwable) {
            Log.i("MeghavaniHandoff",
                    "Meghavani did not accept " + action + " (" + throwable.getMessage() + ")");
        }
    }

    /**
     * Broadcast to MeghavaniResultReceiver, handed to Meghavani as the caller.
     */
    private PendingIntent createResultPendingIntent(Context context) {
        Intent receiver = new Intent(context, MeghavaniResultReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call. From
        // API 31 a mutability flag must be given.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, receiver, flags);
    }

    private void revokeGrants(Context context) {
        synchronized (pendingUris) {
            for (Uri uri : grantedUris) {
                try {
                    context.revokeUriPermission(TARGET_PACKAGE, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Throwable ignored) {
                }
            }
            grantedUris.clear();
            // This session's grants are kept until the next begin() instead of being revoked now.
            grantedUris.addAll(pendingUris);
            pendingUris.clear();
        }
    }
}
