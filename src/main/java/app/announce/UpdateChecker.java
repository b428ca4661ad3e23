/*
 * Fetches the newest version info off the main thread and acts on it back on the main thread.
 * check reads version.php on its own thread and posts the parsed JSON, or null on any failure, to
 * offerUpdate on the main looper, where dialogs and toasts can be shown. The quiet flag separates
 * the start-up check from one the user asks for: only a non-quiet check reports a failure or an
 * up-to-date app. Accepting the offer runs downloadAndInstall, which follows the same pattern: it
 * downloads on a worker thread, then returns to the main thread to dismiss the progress dialog and
 * start the installer.
 */
package app.announce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.renveno.roboticbell.BoardSerialHelper;
import com.renveno.roboticbell.BuildConfig;

import java.io.File;

import org.json.JSONObject;

/**
 * Asks the app server for the newest version (version.php: {"version_code":N,"version_name":"..",
 * "apk_url":".."}), offers it when it is newer than this build, and downloads and hands an APK to
 * the package installer.
 */
public abstract class UpdateChecker {

    /**
     * The check at start: it says nothing unless there is an update.
     */
    public static void init(Context context) {
        check(context, true);
    }

    public static void checkForUpdate(Activity activity) {
        // A user-started check. Unlike init, it shows a toast when the check fails or the app is
        // already current.
        check(activity, false);
    }

    private static void check(final Context context, final boolean quiet) {
        new Thread(() -> {
            JSONObject latest = null;
            try {
                // Any exception from fetching or parsing leaves latest null, and offerUpdate
                // treats null as a failed check.
                latest = new JSONObject(BoardSerialHelper.fetchUrl(BoardSerialHelper.appBaseUrl + "version.php"));
            } catch (Exception e) {
                Log.d("UpdateChecker", String.valueOf(e.getMessage()));
            }
            // latest is reassigned above, so the posted lambda needs this effectively final copy.
            final JSONObject info = latest;
            new Handler(Looper.getMainLooper()).post(() -> offerUpdate(context, info, quiet));
        }, "update-check").start();
    }

    private static void offerUpdate(final Context context, JSONObject info, boolean quiet) {
        // The answer can arrive after the activity has started to close, and then nothing is
        // shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        // A missing or non-numeric version_code reads as 0, so it is never newer. For example,
        // with this build at 12, a server value of 12 gives no offer and 13 does.
        if (info == null || info.optInt("version_code", 0) <= BuildConfig.VERSION_CODE) {
            if (!quiet)
                Toast.makeText(context, info == null ? "Could not check for updates"
                        : "App is up to date (" + BuildConfig.VERSION_NAME + ")", Toast.LENGTH_LONG).show();
            return;
        }
        final String apkUrl = info.optString("apk_url", "");
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("Version " + info.optString("version_name", "") + " is available (installed: "
                        + BuildConfig.VERSION_NAME + "). Download and install it now?")
                .setPositiveButton("Update", (dialog, which) ->
                        downloadAndInstall(context, apkUrl, "roboticbell.apk", "Downloading update..."))
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * Shows the message while the file downloads into the app's files, then opens the package
     * installer on it through the app's FileProvider.
     */
    public static void downloadAndInstall(final Context context, final String url, String fileName, String message) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
        final File apk = new File(context.getFilesDir(), fileName);
        new Thread(() -> {
            // downloadFile removes the file when the download fails or is empty.
            CloudSyncTask.downloadFile(url, apk.getAbsolutePath());
            new Handler(Looper.getMainLooper()).post(() -> {
                progressDialog.dismiss();
                // The file's existence is the only success signal here, because the result of
                // downloadFile is not checked.
                if (!apk.exists()) {
                    Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
                    return;
                }
                // The authority must match a FileProvider registered under the package name plus
                // ".fileprovider", or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI. NEW_TASK lets
                // startActivity work when context is not an Activity.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            });
        }, "apk-download").start();
    }
}
