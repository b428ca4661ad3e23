/*
 * Holds the app's shared static state and helpers: setting fields and keys, storage folder setup,
 * preference reads and writes, network and theme-color checks, and the serial command path to the
 * board through MainActivity.usbService. Amp and zone commands go through runOnSerialThread. From
 * the main thread it queues them on one daemon executor, where they run one at a time in order.
 * From any other thread it runs them inline. Most amp commands then pass through sendAndVerify,
 * which writes three copies under serialLock and polls lastOkTime, set by onBoardReply when a
 * reply holds "OK". startKeepAlive pings the board each minute and reopens the port when nothing
 * comes back.
 */
package com.renveno.roboticbell;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.announce.Birthday;

import com.renveno.UsbService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Has only static members and is abstract, so it is never instantiated; callers use the class
 * directly.
 */
public abstract class BoardSerialHelper {
    // ---------------------------------------------------------
    // Configuration constants
    // ---------------------------------------------------------

    public static String apiKey = "";
    /**
     * While true, the keep-alive loop skips its ping, so the board is not probed and the port is
     * not reopened.
     */
    public static volatile boolean paused = false;
    public static boolean busy = false;
    public static boolean playRequestPending = false;
    /**
     * Stamped by writeSerial just before the first copy and again after the third copy of a "$NB"
     * command, so it spans the whole send; writeSerialOnce stamps it once.
     */
    public static volatile long lastNbWriteTime = 0;
    public static String pendingText = null;
    /**
     * Indexed 0 to 11, matching Calendar.MONTH as stored in DateTimeFields.month, so January is
     * monthNames[0].
     */
    public static String[] monthNames = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Slot 0 is empty so that Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) index the
     * array directly.
     */
    public static String[] dayNames = {
            "",
            "Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday"
    };

    public static String regularDir = "rb_regular";
    public static String commonDir = "rb_common";

    public static String otsDir = "ots";

    // "YES" when the "Use public rb_regular" setting puts the folders in external storage
    public static String usePublicRegular = "YES";

    public static String institutionCode = "";
    public static String institutionPassword = "";
    public static String institutionName = "";
    public static String currentSchedule = "";
    public static String institutionAddress = "";

    // Server endpoints
    public static String legacyAppBaseUrl =
            "http://vendor.example/vas/Products/roboticbell/rbapp/";

    public static String appBaseUrl =
            "https://app.vendor.example/rbapp/";

    public static String legacyBaseUrl =
            "http://vendor.example/vas/Products/roboticbell/";

    public static String baseUrl =
            "https://app.vendor.example/";

    // Screen orientation
    public static String orientation = "portrait";

    // API key parameter name
    public static String apiKeyParamName = "api_key";

    // LLM API endpoints
    public static String geminiUrl =
            "https://generativelanguage.googleapis.com/v1beta/models/gemini-3.5-flash-lite:generateContent?key=";

    public static String openAiUrl =
            "https://api.openai.com/v1/chat/completions";

    public static String anthropicUrl =
            "https://api.anthropic.com/v1/messages";

    public static String groqUrl =
            "https://api.groq.com/openai/v1/chat/completions";

    public static String lastBluetoothDevice = "";
    public static String bellText = "";
    public static String bellLabel = "";

    /**
     * Starts at 99, outside the hour range 0-23 and the minute range 0-59, and holds that until a
     * real bell time is assigned.
     */
    public static int nextBellHour = 99;
    public static int nextBellMinute = 99;
    public static String nextBellTitle = "";

    public static PlaybackSettings nextBell = null;

    public static boolean ampEnabled = false;
    public static boolean ampMuted = false;
    public static boolean ampBusy = false;

    public static boolean ampReady = false;
    public static boolean ampFailed = false;
    public static boolean ampSyncing = false;
    public static boolean ampLocked = false;

    public static String ampStatusText = "";

    /**
     * Records the last channel state these helpers sent, not a state the board confirmed: the
     * flags change even when sendAndVerify returns false.
     */
    public static boolean ampChannelA = false;
    public static boolean ampChannelB = false;

    // ---------------------------------------------------------
    // Database and command state
    // ---------------------------------------------------------

    public static String createTimetableSql =
            "CREATE TABLE IF NOT EXISTS timetable(" +
                    "tt_TimeTableCode VARCHAR," +
                    "tt_TimerNo INTEGER ," +
                    "tt_Weekdays INTEGER," +
                    "tt_RingAt VARCHAR," +
                    "tt_Description VARCHAR, " +
                    "tt_RingCode VARCHAR, PRIMARY KEY(tt_TimeTableCode,tt_TimerNo))";

    public static String selectedSpeakerId = "";

    public static boolean metallicClockStyle = false;

    public static boolean manualButtonsVisible = false;

    // ---------------------------------------------------------
    // Clock / theme / weekday color configuration
    // ---------------------------------------------------------

    public static String clockStyleKey = "metalic_clockstyle";
    public static String buttonsVisibilityKey = "manual_buttons_visibility";
    public static boolean weekdayTheme = true;

    public static String weekdayThemeKey = "weekday_clocktheme";

    // Weekday based color list, indexed by Calendar.DAY_OF_WEEK
    public static String[] weekdayColors = {
            "#0A84FF",
            "#FF453A",
            "#0A84FF",
            "#BF5AF2",
            "#32D74B",
            "#FF9F0A",
            "#FF2D55",
            "#64D2FF"
    };

    public static String amplifierId = "";

    public static String amplifierIdKey = "applifierid";
    public static String speechSpeed = "1";

    public static String speechSpeedKey = "speechspeed";

    public static volatile boolean writeInProgress = false;
    public static boolean meghavaniBroadcast = true;
    public static boolean applifierEnabled = false;

    public static String defaultLlmModelKey = "DEFAULT_LLM_MODEL";

    public static String defaultLlmModel = "";

    /**
     * Read by MarqueeText when it builds its first message; null until assigned.
     */
    static List<Birthday> todaysBirthdays = null;

    // ---------------------------------------------------------
    // Date and time fields
    // ---------------------------------------------------------

    public abstract static class DateTimeFields {
        public static int second;
        public static int minute;
        public static int hour;
        /**
         * Until fillDateFields runs, day, month and year hold 99, outside their real ranges, and
         * weekday holds 1, which Calendar uses for Sunday.
         */
        public static int day = 99;
        public static int month = 99;
        public static int year = 99;
        public static int weekday = 1;
    }

    /**
     * Guards writeSerial and writeSerialOnce, so the three copies of one command never interleave
     * with a write from the keep-alive thread or the executor.
     */
    private static final Object serialLock = new Object();
    /**
     * Set by onBoardReply on any reply; the keep-alive compares it with the time taken before its
     * ping.
     */
    public static volatile long lastBoardReplyTime = 0;
    /**
     * Moves only on replies containing "OK"; waitForAck polls it to confirm a command.
     */
    public static volatile long lastOkTime = 0;
    private static Thread keepAliveThread = null;
    /**
     * Cleared by sendAndVerify after three commands in a row go unconfirmed, and set again by
     * onBoardReply on the next OK.
     */
    private static volatile boolean boardAcknowledges = true;
    /**
     * Counts failed commands, not attempts: a command that fails all three attempts adds one, and
     * any confirmed command resets it to 0.
     */
    private static volatile int failedAckCount = 0;

    // ============================================================
    // Logging helper
    // ============================================================

    public static void logAmp(String message) {
        Log.d("AMP", message);
        // The in-app log gets the line only when the application instance exists; any failure
        // there is logged and swallowed, so logAmp never throws to its caller.
        try {
            MyApplication app = MyApplication.getInstance();
            if (app != null) MainActivity.appendLog(app, "AMP: " + message);
        } catch (Exception e) {
            Log.d("ampLog", String.valueOf(e.getMessage()));
        }
    }

    /**
     * A single thread runs queued commands one at a time in submission order, so their sleeps and
     * ack waits never overlap; being a daemon, it does not hold the process open.
     */
    private static final ExecutorService serialExecutor =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "serial-commands");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    // ---------------------------------------------------------
    // Color helpers
    // ---------------------------------------------------------

    public static int lighten(int color, float amount) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Each channel moves toward 255 by the fraction amount: with 0.90, a red of 10 becomes
        // round(10 + 245 * 0.9) = round(230.5) = 231. Amount 0 keeps the color and 1 gives white,
        // and alpha is dropped because Color.rgb builds an opaque color.
        red = Math.round(red + (255 - red) * amount);
        green = Math.round(green + (255 - green) * amount);
        blue = Math.round(blue + (255 - blue) * amount);

        return Color.rgb(red, green, blue);
    }

    // ---------------------------------------------------------
    // Storage helpers
    // ---------------------------------------------------------

    public static String createInternalDir(String dirName, Context context) {
        // The folder sits inside the app's private files directory. mkdir creates only this last
        // level, and an existing folder returns its path with no toast.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + dirName;
        File directory = new File(path);

        if (!directory.exists()) {
            if (directory.mkdir()) {
                Toast.makeText(context, path + " created.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, path + " Can't be created.", Toast.LENGTH_SHORT).show();
                return "";
            }
        }

        return path;
    }

    public static String createExternalDir(String dirName, Context context) {
        // Rooted at the shared external storage directory. mkdir makes one level only, so dirName
        // must name a single folder directly under that root; on failure the caller gets "".
        String path = Environment.getExternalStorageDirectory() + "/" + dirName;
        File directory = new File(path);

        if (!directory.exists()) {
            if (directory.mkdir()) {
                Toast.makeText(context, path + " created.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, path + " Can't be created.", Toast.LENGTH_SHORT).show();
                return "";
            }
        }

        return path;
    }

    /**
     * External storage when the "Use public rb_regular" setting (usePublicRegular) is "YES", otherwise the
     * app's own files. Returns "" when the folder can't be created.
     */
    public static String getStorageDir(String dirName, Context context) {
        // The comparison is exact and case-sensitive, so "yes" or "Yes" selects internal storage.
        if (usePublicRegular.equals("YES")) {
            return createExternalDir(dirName, context);
        }
        return createInternalDir(dirName, context);
    }

    // ---------------------------------------------------------
    // Dialog helpers
    // ---------------------------------------------------------

    public static void showInfoDialog(Context context, String message) {
        // The Ok listener is empty because pressing a button already closes an AlertDialog; the
        // context must be able to host a dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Hello")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                })
                .show();
    }

    // ---------------------------------------------------------
    // Generic utility helpers
    // ---------------------------------------------------------

    public static String fetchUrl(String urlString) {
        // Returns the whole response body, or null on any failure; HttpURLConnection throws from
        // getInputStream for a 4xx or 5xx status, so error pages also yield null.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each give up after 15 seconds, so a call can block for up to
            // about 30 seconds and must not run on the main thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuilder builder = new StringBuilder();
            String line;

            // Lines are appended with no separator, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Disconnecting also closes the response stream the reader was left on.
            if (connection != null) connection.disconnect();
            return null;
        }
    }

    // Switches Wi-Fi on and reads this device's wlan0 MAC address
    public static String getWifiMacAddress(Context context) {
        try {
            ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            // Only the interface named wlan0, in any letter case, is read; the first match
            // returns, whether or not it has an address.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two lowercase hex digits followed by a colon: bytes 0x0A and
                // 0xFF give "0a:ff:" before the trim below. The mask makes a negative byte such as
                // -1 format as "ff".
                for (byte b : mac) {
                    String hex = Integer.toHexString(b & 0xFF);
                    if (hex.length() == 1) hex = "0" + hex;
                    sb.append(hex).append(":");
                }
                // Removes the trailing colon left by the loop.
                if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Reached when no wlan0 interface exists or any step throws, including the Wi-Fi switch.
        return "";
    }

    /**
     * A holiday greeting's color, when there is one today, takes priority over the weekday color.
     */
    public static int getThemeColor() {
        HolidayGreetings.Greeting holiday = HolidayGreetings.getTodayGreeting();

        if (holiday != null) {
            return holiday.getColor();
        }

        Calendar calendar = Calendar.getInstance();
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        try {
            // DAY_OF_WEEK runs 1 to 7, so weekdayColors[0] is never picked here; Saturday (7) uses
            // the last of the eight entries.
            return Color.parseColor(weekdayColors[weekday]);
        } catch (Exception e) {
            // Used when the entry can't be parsed or the array has been replaced with a shorter
            // one.
            return Color.parseColor("#0A84FF");
        }
    }

    public static int getLighterThemeColor() {
        // Amount 0.90 moves each channel 90% of the way to white, giving a pale tint of the theme
        // color.
        return lighten(getThemeColor(), 0.90f);
    }

    // ---------------------------------------------------------
    // Network helpers
    // ---------------------------------------------------------

    public static boolean isNetworkAvailable(final Context context) {
        // True means the active network uses a cellular, Wi-Fi or Ethernet transport; it does not
        // check that the internet is actually reachable.
        final ConnectivityManager connectivityManager =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // On API 23 and later the answer comes from the active network's capabilities; any other
        // transport falls through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }

                NetworkCapabilities capabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork);

                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
        } else {
            if (connectivityManager != null) {
                // Before API 23 the deprecated NetworkInfo is the only source; no active network
                // means false.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    return activeNetwork.isConnected();
                }
            }
        }

        return false;
    }

    // ---------------------------------------------------------
    // Amplifier command helpers
    // ---------------------------------------------------------

    private static void setZoneDelayed(String command) {
        // Runs on the serial thread, so both 2-second sleeps also hold back any command queued
        // behind it. An interruption skips the remaining steps and only logs.
        try {
            Thread.sleep(2000);
            sendAndVerify(command);
            Thread.sleep(2000);
        } catch (Exception e) {
            Log.d("AmplifierZone_Change", String.valueOf(e.getMessage()));
        }
    }

    private static void setZoneAndMark(String command) {
        sendAndVerify(command);
        // Both channel flags are set to on whether or not the board confirmed the command.
        ampChannelA = true;
        ampChannelB = true;
        pauseBriefly();
    }

    public static void setZoneWithDelay(String zone) {
        // With no USB service the call returns silently and nothing is queued.
        if (MainActivity.usbService == null) return;

        // The zone is normalized before building the command: "a" gives "$NA;", while null or "C"
        // gives "$NAB;".
        final String command = "$N" + normalizeGroup(zone) + ";";
        runOnSerialThread(() -> setZoneDelayed(command));
    }

    public static void setZoneAsync(String zone) {
        if (MainActivity.usbService == null) return;

        final String command = "$N" + normalizeGroup(zone) + ";";
        runOnSerialThread(() -> setZoneAndMark(command));
    }

    /**
     * Sends "$N" to switch on or "$F" to switch off, and sets both channel flags to match.
     */
    private static void setAmpState(boolean enabled) {
        sendAndVerify(enabled ? "$N" : "$F");
        ampChannelA = enabled;
        ampChannelB = enabled;
        // The 4-second pause follows only switching on, delaying the next queued command.
        if (enabled) pauseBriefly();
    }

    /**
     * The "<" commands set channel B and the ">" commands set channel A; each "on" sender pauses 4
     * seconds after sending, and each "off" sender does not pause.
     */
    private static void sendChannelBOff() {
        sendAndVerify("<F");
        ampChannelB = false;
    }

    private static void sendChannelBOn() {
        sendAndVerify("<N");
        ampChannelB = true;
        pauseBriefly();
    }

    private static void sendChannelAOff() {
        sendAndVerify(">F");
        ampChannelA = false;
    }

    private static void sendChannelAOn() {
        sendAndVerify(">N");
        ampChannelA = true;
        pauseBriefly();
    }

    public static void setZoneSync(String zone) {
        // Sends a single copy on the caller's thread, with no acknowledgement wait and no change
        // to the channel flags; writeSerialOnce returns false on its own when there is no USB
        // service.
        writeSerialOnce("$N" + normalizeGroup(zone) + ";");
    }

    /**
     * The lambda captures enabled, so the queued command uses the value given at call time.
     */
    public static void setAmpStateAsync(boolean enabled) {
        if (MainActivity.usbService == null) return;

        runOnSerialThread(() -> setAmpState(enabled));
    }

    public static void sendChannelBOffAsync() {
        if (MainActivity.usbService == null) return;

        runOnSerialThread(() -> sendChannelBOff());
    }

    public static void sendChannelBOnAsync() {
        if (MainActivity.usbService == null) return;

        runOnSerialThread(() -> sendChannelBOn());
    }

    public static void sendChannelAOffAsync() {
        if (MainActivity.usbService == null) return;

        runOnSerialThread(() -> sendChannelAOff());
    }

    public static void sendChannelAOnAsync() {
        if (MainActivity.usbService == null) return;

        runOnSerialThread(() -> sendChannelAOn());
    }

    private static void sendSerialText(String command) {
        writeSerial(command);
    }

    public static void sendSerialChar(byte data) {
        // The byte becomes one character between "$S" and ";", so byte 65 gives "$SA;".
        // writeSerial sends it three times and waits for no acknowledgement.
        final String command = "$S" + (char) data + ";";
        runOnSerialThread(() -> sendSerialText(command));
    }

    private static void sendReset() {
        // Goes out through writeSerial, so the board receives three copies about 250 ms apart.
        writeSerial("$RS;");
    }

    public static void sendResetAsync() {
        runOnSerialThread(() -> sendReset());
    }

    // ---------------------------------------------------------
    // File helpers
    // ---------------------------------------------------------

    public static void copyRawToFile(int rawResourceId, String filePath, Context context)
            throws IOException {
        // The target file is overwritten. Open, read and write errors are logged and thrown, so
        // the caller does not go on with a partial file.
        InputStream inputStream = context.getResources().openRawResource(rawResourceId);
        FileOutputStream outputStream = null;

        // Copies in 1 KB chunks; the loop stops when read returns -1 at the end of the resource.
        byte[] buffer = new byte[1024];
        int length;

        try {
            outputStream = new FileOutputStream(filePath);
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Log.d("CopyRAWtoSDCard", String.valueOf(e.getMessage()));
            throw e;
        } finally {
            // Both streams are closed even when the copy fails; outputStream stays null if the
            // target could not be opened.
            inputStream.close();
            if (outputStream != null) outputStream.close();
        }
    }

    public static boolean fileExists(String fileName, Context context) {
        try {
            // getFileStreamPath resolves the name inside the app's private files directory; a name
            // containing a path separator throws there and gives false.
            return context.getFileStreamPath(fileName).exists();
        } catch (Exception e) {
            Log.d("FileExists", e.getMessage());
            return false;
        }
    }

    // ---------------------------------------------------------
    // Shared preferences helpers
    // ---------------------------------------------------------

    public static String readPreference(String key, Context context) {
        // All settings share the private "settings" file; a missing key reads as "".
        SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        return preferences.getString(key, "");
    }

    public static boolean saveSetting(String key, String value, Context context) {
        SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the value is stored, so a read right after
        // this call sees it.
        editor.commit();

        return true;
    }

    // ---------------------------------------------------------
    // Clock helpers
    // ---------------------------------------------------------

    public static void fillDateFields(Calendar calendar) {
        // Copies one snapshot into the shared fields; taking every value from the same Calendar
        // keeps them consistent with each other.
        DateTimeFields.second = calendar.get(Calendar.SECOND);
        DateTimeFields.minute = calendar.get(Calendar.MINUTE);
        DateTimeFields.hour = calendar.get(Calendar.HOUR_OF_DAY);
        DateTimeFields.day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so January is 0, matching monthNames.
        DateTimeFields.month = calendar.get(Calendar.MONTH);
        DateTimeFields.year = calendar.get(Calendar.YEAR);
        // Stored as 1 for Sunday through 7 for Saturday, matching dayNames.
        DateTimeFields.weekday = calendar.get(Calendar.DAY_OF_WEEK);
    }


    // ============================================================
    // Serial write and acknowledgement helpers
    // ============================================================
    public static void onBoardReply(String message) {
        // Any reply, even one that is not "OK", counts as a sign of life for the keep-alive.
        lastBoardReplyTime = System.currentTimeMillis();
        // "OK" may appear anywhere in the reply and is case-sensitive; a match confirms pending
        // commands and turns verification back on.
        if (message != null && message.contains("OK")) {
            lastOkTime = lastBoardReplyTime;
            boardAcknowledges = true;
            failedAckCount = 0;
        }
    }

    // Pings the board every minute while idle. If the board does not
    // answer, the serial port is reopened.
    public static synchronized void startKeepAlive() {
        // Because the method is synchronized and returns while a thread is alive, repeated calls
        // never start a second keep-alive loop.
        if (keepAliveThread != null && keepAliveThread.isAlive()) return;
        keepAliveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The first ping goes out only after a full minute has passed.
                        Thread.sleep(60000);
                        // Pinging is skipped while playback is paused, while the amplifier is
                        // enabled, or when there is no USB service.
                        if (paused || ampEnabled || MainActivity.usbService == null) continue;
                        long before = System.currentTimeMillis();
                        // A single write, so a ping is neither sent three times nor made to wait
                        // for an OK.
                        writeSerialOnce("$PING;");
                        // Gives the board 1.5 seconds to answer; any reply newer than before
                        // counts, not only "OK".
                        Thread.sleep(1500);
                        if (lastBoardReplyTime < before) {
                            logAmp("keep-alive: no reply from board, reopening port");
                            // Reopening the port is the only recovery step; the loop carries on
                            // and pings again a minute later.
                            MainActivity.usbService.reopenPort();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is the only way this loop ends; any other exception is
                        // logged and the loop continues.
                        break;
                    } catch (Exception e) {
                        Log.d("keepAlive", String.valueOf(e.getMessage()));
                    }
                }
            }
        }, "serial-keepalive");
        keepAliveThread.setDaemon(true);
        keepAliveThread.start();
    }

    private static boolean waitForAck(long sentAfter) {
        // Polls every 50 ms for up to 700 ms. With sentAfter at 1000 and an OK at 1300, the poll
        // after 1300 returns true. sentAfter is taken before the three copies go out, so an OK to
        // any copy counts.
        long deadline = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < deadline) {
            if (lastOkTime >= sentAfter) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The last check catches an OK that arrived during the final sleep or after an interrupt
        // cut the wait short.
        return lastOkTime >= sentAfter;
    }

    private static boolean writeSerial(String command) {
        // Holding the lock for all three copies keeps one call's writes together, so each call
        // holds the port for about 500 ms.
        synchronized (serialLock) {
            try {
                if (MainActivity.usbService != null) {
                    boolean isNbCommand = command.startsWith("$NB");

                    if (isNbCommand) {
                        // A "$NB" command is stamped before the first copy, and again after the
                        // last one.
                        lastNbWriteTime = System.currentTimeMillis();
                    }

                    // Send 3 times
                    boolean ok = MainActivity.usbService.write(command.getBytes());
                    // Copies are spaced 250 ms apart.
                    Thread.sleep(250);
                    ok &= MainActivity.usbService.write(command.getBytes());
                    Thread.sleep(250);
                    // All three copies are sent even if an earlier write failed; ok ends true only
                    // when all three writes reported success.
                    ok = MainActivity.usbService.write(command.getBytes()) & ok;

                    if (isNbCommand) {
                        lastNbWriteTime = System.currentTimeMillis();
                    }

                    return ok;
                }
            } catch (Exception e) {
                Log.d("writeSerial", String.valueOf(e.getMessage()));
            }
            // Also reached when the sleep is interrupted partway, after some copies may already
            // have gone out.
            return false;
        }
    }

    // Single raw write, no triplicate
    private static boolean writeSerialOnce(String command) {
        // Takes the same lock as writeSerial, so a ping can't land in the middle of a three-copy
        // send.
        synchronized (serialLock) {
            try {
                if (MainActivity.usbService != null) {
                    if (command.startsWith("$NB")) {
                        lastNbWriteTime = System.currentTimeMillis();
                    }
                    return MainActivity.usbService.write(command.getBytes());
                }
            } catch (Exception e) {
                Log.d("writeSerialOnce", String.valueOf(e.getMessage()));
            }
            return false;
        }
    }

    /**
     * On the serial thread this 4-second sleep also delays every queued command; an interrupt cuts
     * it short without notice.
     */
    private static void pauseBriefly() {
        try {
            Thread.sleep(4000);
        } catch (InterruptedException ignored) {
        }
    }

    private static void runOnSerialThread(Runnable runnable) {
        // From the main thread the work is queued and the call returns at once. From any other
        // thread it runs synchronously, so that caller blocks through every sleep and ack wait and
        // is not ordered against queued work, only against individual writes through serialLock.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            serialExecutor.execute(runnable);
        } else {
            // Because main-thread calls are queued, sendAndVerify normally runs off the main
            // thread and can wait for acknowledgements.
            runnable.run(); // Not on the main thread - run inline
        }
    }

    // Sends one amp setting command and waits for the board's OK
    private static boolean sendAndVerify(String command) {
        // Once the board is known never to reply, do not add ack-wait delays.
        if (!boardAcknowledges) {
            return writeSerial(command);
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Never block the UI thread: send only
            return writeSerial(command);
        }

        // There are up to three attempts, each three copies plus up to 700 ms of waiting, so an
        // unanswered command takes roughly 3.6 seconds plus the port reopen.
        for (int attempt = 1; attempt <= 3; attempt++) {
            // The time is taken before writing, so an OK that arrives while the copies are still
            // being sent counts.
            long sentAfter = System.currentTimeMillis();
            // The && skips the ack wait when the write itself failed, moving straight to the next
            // attempt.
            boolean ok = writeSerial(command) && waitForAck(sentAfter);

            if (ok) {
                if (attempt > 1) logAmp(command + " acknowledged on attempt " + attempt);
                // One confirmed command clears the run of failures, so the three failures must
                // come in a row.
                failedAckCount = 0;
                return true;
            }

            // Verification failed twice - reopen the port before the last attempt
            if (attempt == 2) {
                // Reads the service once, so the null check and reopenPort use the same reference.
                UsbService service = MainActivity.usbService;
                if (service != null) {
                    service.reopenPort();
                }
            }
        }

        logAmp(command + " FAILED - no OK from board after 3 attempts");
        // After three failed commands in a row, stop waiting for acknowledgements
        if (++failedAckCount >= 3) {
            // Three unconfirmed commands in a row, nine attempts in all, switch later commands to
            // write-only.
            boardAcknowledges = false;
            logAmp("board never acknowledges - sending amp commands unverified from now on");
        }
        // The caller gets false, but the amp helpers still update their channel flags.
        return false;
    }

    // ============================================================
    // Small file/string helpers
    // ============================================================

    public static void writeTextFile(String path, String text) throws IOException {
        File file = new File(path);
        // The false argument truncates any existing file; the text is written in the platform
        // default charset.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    public static String readFileText(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        StringBuilder builder = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, ends with "\n", so a file holding "a" without a
                // newline reads as "a\n", and "\r\n" endings become "\n".
                builder.append(line).append("\n");
            }
        } finally {
            reader.close();
        }
        // An empty file gives "".
        return builder.toString();
    }

    public static List splitUrls(String text) {
        List lines = new ArrayList();

        // A null text gives an empty list rather than null.
        if (text != null) {
            String[] parts = text.split("\n");

            for (String line : parts) {
                // Trimming also removes a trailing "\r", so " a \r\n\n b" yields the two entries
                // "a" and "b".
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }

        return lines;
    }

    public static String optJsonString(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so both read as "".
        if (json == null || json.isNull(key)) {
            return "";
        }

        // Non-string values come back as their text, so 5 gives "5", then trimmed.
        return json.optString(key, "").trim();
    }

    private static String normalizeGroup(String group) {
        // Accepts "A", "B" or "AB"; anything else becomes "AB"
        if (group == null) return "AB";
        // " ab " becomes "AB" and is kept as it is.
        String value = group.trim().toUpperCase();
        if (value.equals("A") || value.equals("B") || value.equals("AB")) return value;
        // Any other value, such as "C" or "BA", falls back to both groups.
        return "AB";
    }

    public static void restartApp(Context context) {
        Intent intent =
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // The restart intent clears the existing task and launches the app's main entry activity
        // as a new root.
        Intent restartIntent =
                Intent.makeRestartActivityTask(intent.getComponent());

        context.startActivity(restartIntent);
        // Exiting right after the launch means the app comes back in a new process, with every
        // static field here back at its initial value.
        Runtime.getRuntime().exit(0);
    }
}
