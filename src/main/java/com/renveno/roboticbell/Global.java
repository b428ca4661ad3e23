/*
 * Shared static state and helpers for the app: the current institution and settings fields, a
 * clock snapshot, amplifier flags and assorted file, device and network utilities. Settings go
 * through one private SharedPreferences file named "settings", so SaveSettings and GetSettings
 * only see each other's values. GetTime copies a Calendar into RBTime, whose static fields other
 * code then reads. The amplifier and speaker methods write short text commands to
 * MainActivity.usbService and then update isInternalAmpOn or isExternalAmpOn. Do nothing and leave
 * the flags as they are while that service is null.
 */
package com.renveno.roboticbell;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.announce.Birthday;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class Global {

    /**
     * RBTime's fields are all static, so this reference and the RBTime class name read the same
     * values, whether or not this field is null.
     */
    public static RBTime now;
    public static boolean STOP_MP3_PLAYBACK = false; //for playing birtgday mp3 and mp3 selection test

    public static String API_KEY = "";
    /**
     * Indexed directly by Calendar.MONTH, which is 0-based, so the stored RBTime.MONTH of 0 gives
     * "Jan" and 11 gives "Dec".
     */
    public static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    public static String[] weeks = {"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}; //First one is blank because RB_WEEKDAY:{SUN=1,MON=2,TUE=3,WED=4,THU=5,FRI=6,SAT=7}
    public static final String TIME_SERVER = "pool.ntp.org";
    public static String FOLDER_REGULAR="rb_regular";
    public static String FOLDER_RBCOMMON="rb_common";
    public static String FOLDER_ONETIMESCHEDULES="ots";
    public static String USE_PUBLIC_rb_regular="YES";

    /**
     * CURRENT_INSTITUTIONADDRESS has no initializer, so it starts as null while the other four
     * start as empty strings.
     */
    public static String CURRENT_INSTITUTIONCODE ="", CURRENT_PASSWORD="",CURRENT_INSTITUTION="",CURRENT_SCHEDULE="",CURRENT_INSTITUTIONADDRESS;
    public static String RBAPP_HOST ="http://bellserver.example/products/bell/rbapp/";
    public static String RB_CLOUDBASEFOLDER="http://bellserver.example/products/bell/";
    public static String SCREEN_ORIENTATINO="portrait";

    //Shared Preference Keys, Values and Files
    public static String KEY_API_KEY = "api_key";
    public static String BT_LASTDEVICE = ""; //to store last bluetooth device address.
    public static String MAC_ADDRESS = ""; //to store MAC address.
    public static String LICENCE_KEY ="" ;
    public static String KEY_METALIC_CLOCKSTYLE = "metalic_clockstyle";
    public static String KEY_MANUAL_BUTTONS_VISIBILITY = "manual_buttons_visibility";
    public static String APPLIFIER_ID = "";
    public static String KEY_APPLIFIER_ID = "applifierid";

    //variables to hold next schedule details.
    public static int NextOnHour = 99, NextOnMinute = 99;
    public static String NextOnDescription = "";
    public static RoboticBell.RegularSchedule nexton = null;

    public static boolean METALIC_CLOCKSTYLE = false; // to hold clock style
    public static boolean MANUAL_BUTTONS_VISIBILITY = false; // to hold manual buttons visibility

    /**
     * Turns Wi-Fi on, then returns the hardware address of the interface named wlan0 (any case) as
     * lowercase hex pairs joined by colons. Returns "" when no such interface exists, when it has
     * no hardware address, or when any exception is thrown.
     */
    public static String getMACAddress(Context ctxt) {
        try {
            // Ensure WiFi is enabled
            WifiManager wifiManager = (WifiManager) ctxt.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macText = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF stops sign extension: the byte -1 becomes 255 and prints
                    // "ff" instead of "ffffffff".
                    String hex = Integer.toHexString(b & 0xFF);

                    // Pads to two digits so every byte takes the same width; for example 0x0A
                    // gives "a", which becomes "0a".
                    hex = hex.length() == 1 ? "0".concat(hex) : hex;

                    macText.append(hex.concat(":"));
                }
                // Drops the trailing colon left by the loop; bytes 0x0A, 0x1B build "0a:1b:",
                // which becomes "0a:1b". An empty address array leaves the text empty and skips
                // this step.
                if (macText.length() > 0) {
                    macText.deleteCharAt(macText.length() - 1);
                }
                return macText.toString();
            }
        } catch (Exception e) {}
        return "";
    }

    /**
     * Uses commit, which writes synchronously. The method returns true whatever commit reports.
     */
    public static boolean SaveSettings(String theKey, String theValue, Context ctxt) {
        SharedPreferences pref = ctxt.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);// 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(theKey, theValue);
        editor.commit();
        return true;
    }

    /**
     * Missing keys come back as "", so callers cannot tell an unset key from one saved as an empty
     * string.
     */
    public static String GetSettings(String theKey, Context ctxt) {
        SharedPreferences pref = ctxt.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);// 0 - for private mode
        return pref.getString(theKey, "");
    }

    /**
     * Checks in order: installed, then enabled, then launch. Each failure shows a short toast
     * naming appName instead of launching.
     */
    public static void openApp(Context context, String appName, String packageName) {
        if (Global.isAppInstalled(context, packageName)) {
            if (Global.isAppEnabled(context, packageName)) {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            } else {
                Toast.makeText(context, appName + " app is not enabled.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, appName + " app is not installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Relies on NameNotFoundException to mean the package is absent; any other outcome counts as
     * installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false both for a disabled package and for a missing one. In the missing case the
     * exception is printed and not rethrown.
     */
    private static boolean isAppEnabled(Context context, String packageName) {
        boolean appStatus = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (ai != null) {
                appStatus = ai.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appStatus;
    }

    /**
     * DATE, MONTH and YEAR start at 99 until GetTime first runs. WEEKDAY_NO follows Calendar's 1-7
     * Sunday-first numbering, matching the weeks array.
     */
    public static class RBTime {
        public static int HOUR = 00;
        public static int MINUTE = 00;
        public static int SECOND = 00;
        public static int DATE = 99;
        public static int MONTH = 99;
        public static int YEAR = 99;
        public static int WEEKDAY_NO=1;
    }

    //Copies the calendar fields into RBTime
    public static void GetTime(Calendar cal) {
        // Copies every field from the same Calendar, so the snapshot is consistent. For example,
        // 3:05:09 PM on a Tuesday gives HOUR 15, MINUTE 5, SECOND 9 and WEEKDAY_NO 3, and weeks[3]
        // is "Tuesday".
        RBTime.SECOND = cal.get(Calendar.SECOND);
        RBTime.MINUTE = cal.get(Calendar.MINUTE);
        RBTime.HOUR = cal.get(Calendar.HOUR_OF_DAY);
        RBTime.DATE = cal.get(Calendar.DATE);
        RBTime.MONTH = cal.get(Calendar.MONTH);
        RBTime.YEAR = cal.get(Calendar.YEAR);
        RBTime.WEEKDAY_NO=cal.get(Calendar.DAY_OF_WEEK);
    }

    //variables for Applifier Management
    public static boolean APPLIFIER_ENABLED =false, BusyOnMP3Playing = false, BusyOnApplifierPlaying =false;
    /**
     * These flags record the last command sent, not a confirmed amplifier state. They change only
     * after all three writes succeed.
     */
    public static boolean isInternalAmpOn = false, isExternalAmpOn = false;
    public static boolean Applifier_ListenRequest = false, Applifier_Listening = false;

    //Applifier Integration, for commands
    public static boolean Applifier_CommandIntAmpOn = false;
    public static boolean Applifier_CommandExtAmpOn = false;
    public static String Applifier_CommandPlayURL = "";

    //Create TimeTable
    public static String CREATE_TIMETABLE = "CREATE TABLE IF NOT EXISTS timetable(tt_TimeTableCode VARCHAR,tt_TimerNo INTEGER ,tt_Weekdays INTEGER,tt_RingAt VARCHAR,tt_Description VARCHAR, tt_RingCode VARCHAR, PRIMARY KEY(tt_TimeTableCode,tt_TimerNo))";

    //to show speaker selection status whether checked or nor
    public static String selectedSpeakerID=""; //What is the Speaker ID that is selected currently?




//Applifier Related Notes
    //    SYNTAX LIBRARY
    //    <N  External Amp on
    //      <F  External Amp OFF
    //    >N  Internal Amp on
    //      >F  Internal Amp OFF
    //      $N  both Amps ON
    //      $F  both Amps OFF
    //      $S<ID>;  Amp Selection
    //      $RS;     Speaker selection Reset
    //  Each command is sent three times, 250 ms apart.

    //External Applifier Commands
    public static void ExternalAmp_ON() {
        // Blocks the calling thread: two 250 ms gaps plus a further 3000 ms pause after switching
        // the external amp on, so about 3.5 s in total. Any exception is logged, and a failed
        // write leaves isExternalAmpOn unchanged.
        try {
            String data = "<N";
            if (MainActivity.usbService != null) {
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                isExternalAmpOn = true;
                Thread.sleep(3000);
            }
        } catch (Exception e) {Log.d("ExternalAmp_ON" ,e.getMessage());} finally{}
    }

    /**
     * Like ExternalAmp_ON but with no trailing pause; it returns after about 500 ms.
     */
    public static void ExternalAmp_OFF() {
        try {
            String data = "<F";
            if (MainActivity.usbService != null) {
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                isExternalAmpOn = false;
            }
        } catch (Exception e) {Log.d("ExternalAmp_OFF" ,e.getMessage());} finally{}
    }

    //Internal Applifier Commands
    public static void InternalAmp_ON() {
        // Same pattern as the external amp, without the 3000 ms pause.
        try {
            String data = ">N";
            if (MainActivity.usbService != null) {
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                isInternalAmpOn = true;
            }
        } catch (Exception e) {Log.d("InternalAmp_ON" ,e.getMessage());} finally{}
    }

    public static void InternalAmp_OFF() {
        try {
            String data = ">F";
            if (MainActivity.usbService != null) {
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                isInternalAmpOn = false;
            }
        } catch (Exception e) {Log.d("InternalAmp_OFF" ,e.getMessage());} finally{}
    }

    /**
     * Chooses "$N" or "$F" from bOnOff, then sets both state flags to bOnOff, keeping them in step
     * with the combined command.
     */
    public static void BothAmplifiers_Set(boolean bOnOff) {
        try {
            String data;
            if(bOnOff){
                data = "$N";
            }else{
                data = "$F";
            }
            if (MainActivity.usbService != null) {
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                isInternalAmpOn = bOnOff;
                isExternalAmpOn = bOnOff;
            }
        } catch (Exception e) {Log.d("BothAmp_OnOff" ,e.getMessage());} finally{}
    }

    public static void Speaker_ON(byte speakerID) {
        try {
            // The byte is cast to a char and sent as is, not as decimal digits; speakerID 65 is
            // sent as the text "$SA;".
            String data = "$S"+ (char)speakerID+";";
            if (MainActivity.usbService != null) {
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
            }
        } catch (Exception e) {Log.d("Speaker_ON" ,e.getMessage());} finally{}
    }

    /**
     * Sends the reset command with the same triple write. Its errors are logged under the
     * Speaker_ON tag.
     */
    public static void Speaker_Reset() {
        try {
            String data = "$RS;";
            if (MainActivity.usbService != null) {
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
                Thread.sleep(250);
                MainActivity.usbService.write(data.getBytes());
            }
        } catch (Exception e) {Log.d("Speaker_ON" ,e.getMessage());} finally{}
    }

    //Checks if File exists
    public static boolean FileExists(String fname, Context ctxt) {
        // Resolves fname inside the app's private files directory. A name containing a path
        // separator makes getFileStreamPath throw, which is caught, and the method returns false.
        boolean result=false;
        try{
            File file = ctxt.getFileStreamPath(fname);
            result = file.exists();
        }catch(Exception e){Log.d("FileExists" ,e.getMessage());}finally{}
        return result;
    }

    //Create folder in the external storage
    public static String createFolder(String fname, Context ctxt) {
        // Uses mkdir, so only the last folder level is created and the parent must already exist.
        // The else belongs to the inner if: the "created" toast shows only when mkdir succeeds. An
        // existing folder is returned without a toast, and "" signals failure.
        String myfolder = Environment.getExternalStorageDirectory() + "/" + fname;
        File f = new File(myfolder);
        if (!f.exists()) if (!f.mkdir()) {
            Toast.makeText(ctxt, myfolder + " Can't be created.", Toast.LENGTH_SHORT).show();
            return "";
        } else Toast.makeText(ctxt, myfolder + " created.", Toast.LENGTH_SHORT).show();
        return myfolder;
    }

    //Create folder in the app's files directory
    public static String createAppFolder(String fname, Context ctxt) {
        // Same logic as createFolder, rooted in the app's private files directory instead of
        // external storage.
        String myfolder = ctxt.getFilesDir().getAbsolutePath() + File.separator + fname;
        File f = new File(myfolder);
        if (!f.exists()) if (!f.mkdir()) {
            Toast.makeText(ctxt, myfolder + " Can't be created.", Toast.LENGTH_SHORT).show();
            return "";
        } else Toast.makeText(ctxt, myfolder + " created.", Toast.LENGTH_SHORT).show();
        return myfolder;
    }

    //Function to copy a raw resource to the given file path
    public static void CopyRAWtoSDCard(int id, String fname, Context ctxt) throws IOException {
        // fname is a full path, not a name relative to the app. Copies in 1 KB chunks until read
        // returns no data, and the finally block closes both streams on success and on error.
        InputStream in = ctxt.getResources().openRawResource(id);
        FileOutputStream out = null;
        byte [] buff = new byte[1024];
        int read = 0;
        // Errors while opening the output file or copying are logged and thrown to the caller.
        try {
            out = new FileOutputStream(fname);
            while ((read = in.read(buff)) > 0) { out.write(buff, 0, read); }
        }
        catch (Exception e) {Log.d("CopyRAWtoSDCard" ,String.valueOf(e.getMessage())); throw e;} finally { in.close(); if (out != null) out.close(); }
    }

    /**
     * The Ok listener is empty, so pressing it only dismisses the dialog.
     */
    public static void dialog(Context ctxt, String msg) {
        new AlertDialog.Builder(ctxt).setTitle("Hello").setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
            }
        }).show();
    }

    /**
     * Reads all of /proc/cpuinfo through a child process, then takes the text after the colon on
     * any line starting with "serial" in any case. A later match overwrites an earlier one, and no
     * match returns "". For example, "Serial : 1234" gives "1234".
     */
    public static String getCPUID() {
        String cpuid="";
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            while ((read = reader.read(buffer)) > 0) { output.append(buffer, 0, read);            }
            reader.close();
            process.waitFor();
            String[] lines=output.toString().split("\n");
            // A matching line with no colon makes index 1 out of range. The exception is caught
            // below and "" is returned.
            for (int i = 0; i < lines.length; i++) { if (lines[i].trim().toUpperCase().startsWith("SERIAL")) cpuid= lines[i].split(":")[1].trim(); }
            return cpuid;
        } catch (Exception e) {Log.d("getCPUID" ,e.getMessage()); return "";}
    }

    /**
     * A null ConnectivityManager returns false on both branches. From API 23 on, an active network
     * counts only when it has a Wi-Fi, cellular or Ethernet transport, so any other transport
     * returns false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // code for Android SDK version < 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        }
        // code for Android SDK version >= 23
        else {
            if (connectivityManager != null) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) return false;

                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                // if WIFI is enabled or Cellular Network or Ethernet
                return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
        }
        return false;
    }

    //Restarts the App
    public static void restartApp(Context context) {
        // Starts a fresh task for the launcher activity and then ends the process. The exit comes
        // after startActivity so the new start is already requested, and ending the process also
        // resets all the static fields in this class.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    // Reads a text file into a String.
    public static String readTextFile(File file) throws IOException {
        // Appends "\n" after every line, so the result always ends with a newline, "\r\n" line
        // endings become "\n", and an empty file gives "". Uses the platform default charset.
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        String line;
        try { while (( line = br.readLine()) != null  ) {sb.append(line+"\n");} } finally { br.close(); }
        return (sb.toString());
    }

    //Function to write text into the file,  param: path of the file, text to write
    public static void writeTextFile(String thefile, String text) throws java.io.IOException
    {
        // Passing false to FileWriter truncates an existing file instead of appending. Closing in
        // finally flushes the buffered text even when write throws.
        File file= new File(thefile);
        BufferedWriter bw = new BufferedWriter(new FileWriter(file, false));
        try { bw.write(text); } finally { bw.close(); }
    }

// Keys for SharedPreferences settings
    public static final String KEY_ORIENTATION = "screen_orientation";


    // Orientation constants
    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_LANDSCAPE = "landscape";

    // static list of students who have birthday today.
    static List<Birthday> BIRTHDAY_LIST = null;
    // Cache file names.
    public static final String STUDENTS_BIRTHDAY_FILE= "students_cache.txt";
    public static final String NOTICE_CACHE_FILE = "notice_cache.txt";

}
