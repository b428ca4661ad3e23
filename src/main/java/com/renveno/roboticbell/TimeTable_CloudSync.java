/*
 * Runs a full cloud sync of the bell schedule as an AsyncTask behind a blocking progress dialog.
 * onPreExecute shows the dialog. doInBackground refreshes the student birthday cache, logs in with
 * the institute code and password, and stores the returned institution details. It then deletes
 * the regular bell folder and rebuilds it from the server's schedule list, downloading audio into
 * files whose names encode each bell. publishProgress retitles the dialog along the way, and
 * onPostExecute reports the result and restarts the app in every case. The result is "success"
 * only when login and the schedule fetch succeed and no audio download returns an error.
 */
package com.renveno.roboticbell;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.audio.HttpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTable_CloudSync extends AsyncTask<String, String, String> {
    ProgressDialog loading;
    String instituteCode="";
    String password="";
    /**
     * Indexed by weekday bit, 1 to 7 with Sunday first; getWeekdayString never reads entry 0.
     */
    String[] WEEKDAYCHARS = {"O","S","M","T","W","T","F","S"};
    Context cntxt;

    public TimeTable_CloudSync(String theInstitute, String thePAssword, Context theCntxt){
        cntxt = theCntxt;
        instituteCode = theInstitute;
        password=thePAssword;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built here because onPreExecute runs on the main thread before doInBackground starts.
        loading = new ProgressDialog(cntxt);
        loading.setMessage("Syncing Please Wait...");
        loading.setTitle("Cloud Sync..."+instituteCode);
        // The back button cannot close the dialog; only the Cancel button or onPostExecute
        // dismisses it.
        loading.setCancelable(false);
        loading.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Log.d("SyncCancel", "Sync Terminated");
                        }catch(Exception ex){
                            Log.d("SyncCancel", ex.getMessage());
                        }
                        dialog.dismiss();
                    }
                });

        loading.show();
    }
    @Override
    protected String doInBackground(String... params) {
        try {
            try {
                // The birthday download runs first and its failure is only printed, so login and
                // the schedule sync go ahead without a fresh student file. It uses
                // Global.CURRENT_INSTITUTIONCODE rather than the code passed to this task.
                StudentFileManager.downloadAndSave(cntxt, "https://school-bells.example/app/getstudentbirthdays.php?instcode=" + Global.CURRENT_INSTITUTIONCODE);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("instcode", this.instituteCode));
            param.add(new BasicNameValuePair("pw", this.password));
            JSONObject json = HttpUtils.requestJson(Global.RBAPP_HOST + "login.php", "GET", param);
            // A null response ends the sync with an empty result, which onPostExecute reports as a
            // problem.
            if (json == null) return "";
            if (json.getInt("success") == 1) {

                Global.CURRENT_INSTITUTION = json.getString("instname");
                Global.SaveSettings("CURRENT_INSTITUTION", Global.CURRENT_INSTITUTION, cntxt.getApplicationContext());

                Global.CURRENT_INSTITUTIONADDRESS = json.getString("instaddress");
                Global.SaveSettings("CURRENT_INSTITUTIONADDRESS", Global.CURRENT_INSTITUTIONADDRESS, cntxt.getApplicationContext());
                // An empty API key or applifier id leaves the stored value in place instead of
                // clearing it.
                if (!json.getString("inst_apikey").isEmpty()) {
                    Global.API_KEY = json.getString("inst_apikey");
                    Global.SaveSettings(Global.KEY_API_KEY, Global.API_KEY, cntxt.getApplicationContext());
                }

                if (!json.getString("inst_applifierid").isEmpty()) {
                    Global.APPLIFIER_ID = json.getString("inst_applifierid");
                    Global.SaveSettings(Global.KEY_APPLIFIER_ID, Global.APPLIFIER_ID, cntxt.getApplicationContext());
                }

                //Delete Present Music

                    param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("instcode", this.instituteCode));
                    json = HttpUtils.requestJson(Global.RBAPP_HOST + "fetchschedules.php",
                            "GET", param);
                    // A success value other than 1 skips the folder wipe and falls through to the
                    // final empty return, so the bells already on disk stay.
                    if (json.getInt("success") == 1) {
                        JSONArray scheList = json.getJSONArray("schedules");
                        File dirName = new File(Global.FOLDER_REGULAR);
                        try {
                            // The whole regular folder is removed before any download, so bells no
                            // longer on the server disappear. A failed delete is only printed and
                            // logged below, and the new files are written over what remains.
                            FileUtils.deleteDirectory(dirName);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        if (dirName.exists()) {
                            Log.i("Sync", dirName.getName() + " Still Exists");
                        }
                        // Set once any audio download returns a non-empty error and never reset,
                        // so a single failure marks the whole sync as a problem.
                        boolean downloadFailed = false;
                        for (int i = 0; i <= scheList.length() - 1; i++) {

                            JSONObject theSchedule = scheList.getJSONObject(i);
                            String scheCode = "", ringAt = "", description = "", ringCode = "";
                            int slNo = 0;
                            int weekDays = 0;

                            // Each field is read separately. A missing or mistyped field keeps its
                            // default, "" or 0, rather than dropping the schedule.
                            try {
                                scheCode = theSchedule.getString("tt_TimeTableCode");
                            } catch (Exception ex) {
                            }

                            try {
                                slNo = theSchedule.getInt("tt_TimerNo");
                            } catch (Exception ex) {
                            }
                            try {
                                weekDays = theSchedule.getInt("tt_Weekdays");
                            } catch (Exception ex) {
                            }
                            try {
                                ringAt = theSchedule.getString("tt_RingAt");
                                // Colons are stripped, so "08:30" becomes "0830" in the file name.
                                ringAt = ringAt.replace(":", "");
                            } catch (Exception ex) {
                            }

                            try {
                                description = theSchedule.getString("tt_Description");
                            } catch (Exception ex) {
                            }

                            try {
                                ringCode = theSchedule.getString("tt_RingCode");
                            } catch (Exception ex) {

                            }
                            if (scheCode.equals("")) scheCode = "default";
                            File f;
                            try {
                                // Rejects a code that would resolve outside the regular folder,
                                // such as "..", and skips only that schedule.
                                f = fileInside(dirName, Global.FOLDER_REGULAR + "/" + scheCode);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                            try {
                                if (!f.exists()) {
                                    f.mkdirs();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                String destintion;
                                // A ring code with braces becomes a folder of numbered pieces; any
                                // other code becomes one merged mp3. String.contains is literal,
                                // so the first pair tests for a backslash before each brace.
                                if ((ringCode.contains("\\{") && ringCode.contains("\\}")) || (ringCode.contains("{") && ringCode.contains("}"))) {
                                    //it is Morphed, start file handling
                                    DecimalFormat twoDigits = new DecimalFormat("00");
                                    // Timer 3 at "0830", weekday value 62 and description
                                    // "Assembly" give the folder name "03,0830,SMTWT--,Assembly".
                                    String scheduleitem = twoDigits.format(slNo) + "," + ringAt + "," + getWeekdayString(weekDays) + "," + description;
                                    destintion = Global.FOLDER_REGULAR + "/" + scheCode + "/" + scheduleitem;
                                    // Called only as a check. An IOException here ends this
                                    // schedule at the outer catch, before anything is deleted.
                                    fileInside(dirName, destintion);
                                    // Clears any existing item folder so that old pieces are not
                                    // mixed with the new ones.
                                    deleteDirectory(destintion);

                                    File newdir = new File(destintion);
                                    try {
                                        if (!newdir.exists()) {
                                            boolean success = newdir.mkdirs();
                                            if (!success) {
                                                //exception - failed to make folders
                                                Log.i("makedir", "Failed create folder");
                                            }
                                        }
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                    int splitNo = 0;
                                    // Parts are numbered from 1 in ring-code order, and the
                                    // three-digit prefix keeps them sorted by name. For example,
                                    // "5+{x}+7" yields "001 5.mp3", "002.ai" and "003 7.mp3".
                                    for (String split : ringCode.split("\\+")) {
                                        splitNo++;
                                        System.out.println(split);
                                        if(split.contains("{")&&split.contains("}")){
                                            if (!newdir.exists()) {
                                                //exception - failed to make folders
                                                Log.i("makedir", "Failed create folder");
                                            }
                                            FileOutputStream fos=null;
                                            try{
                                                // A braced part is written as UTF-8 text, braces
                                                // included. A write error is printed and the
                                                // remaining parts still run.
                                                File theFile = new File(destintion + "/" + new DecimalFormat("000").format(splitNo)+".ai");
                                                fos = new FileOutputStream(theFile);
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                baos.write(split.getBytes("UTF-8"));
                                                baos.writeTo(fos);
                                                baos.close();
                                            }catch (IOException ioe) {
                                                ioe.printStackTrace();
                                            }finally {
                                                if (fos != null) {
                                                    fos.close();
                                                }
                                            }
                                        }else {
                                            String mp3Path = destintion + "/" + new DecimalFormat("000").format(splitNo) + " " + split + ".mp3";
                                            fileInside(dirName, mp3Path);
                                            // Each plain part is fetched on its own, with that
                                            // part as the ids value.
                                            downloadFailed |= !"".equals(downloadBlobMP3(Global.RBAPP_HOST + "mp3merge.php?ids=" + split, mp3Path));
                                        }

                                    }

                                } else {
                                    DecimalFormat twoDigits = new DecimalFormat("00");
                                    // Joins timer number, time, weekdays, description and ring
                                    // code with commas, for example
                                    // "03,0830,SMTWT--,Assembly,12+15.mp3".
                                    String destination = f.getAbsolutePath() + "/" + twoDigits.format(slNo) + "," + ringAt + ",";

                                    destination += getWeekdayString(weekDays) + "," + description + "," + ringCode + ".mp3";
                                    fileInside(dirName, destination);
                                    // The counter i is zero-based, so the first item shows
                                    // "Downloading 0 of n".
                                    publishProgress("Downloading " + (i) + " of " + scheList.length() + ", " + destination + "");
                                    // The "+" separators become commas so that one request covers
                                    // all ids, for example "12+15" requests ids=12,15 and saves a
                                    // single file.
                                    downloadFailed |= !"".equals(downloadBlobMP3(Global.RBAPP_HOST + "mp3merge.php?ids=" + ringCode.replace("+", ","), destination));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }// for loop of each schedule
                        // A failed audio download is reported as a sync problem. Other errors of a
                        // schedule are caught inside the loop and skip only that schedule.
                        return downloadFailed ? "" : "success";

                    }

            } else {
                // A Toast must be posted to the main looper because doInBackground runs on a
                // worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cntxt, "Invalid User ID or Password. Cloud Login Failed", Toast.LENGTH_LONG).show();
                    }
                });
                // This is not "success", so onPostExecute also shows the problem message and
                // restarts the app after a failed login.
                return "Login Failed";
            }

        }catch (Exception ex){
            // Network, JSON and other unexpected errors land here. The message is toasted and the
            // method falls through to return an empty result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cntxt.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            ex.printStackTrace();
        }
        return "";
    }
    // Bit i (1 = Sunday ... 7 = Saturday) set means the bell rings that day
    String getWeekdayString(int theWeekdayValue){
        // Walks bits 1 to 7, adding the weekday letter for a set bit and "-" for a clear one. For
        // example, 62 has bits 1 to 5 set and gives "SMTWT--". Bit 0 and bits above 7 are ignored.
        String weekdayString = "";
        for (int i=1;i<=7;i++){
            weekdayString +=  ((theWeekdayValue >> i) & 1) == 0 ? "-" : WEEKDAYCHARS[i];
        }
        return  weekdayString;
    }

    public int getBitAt(byte b, int at) {
        return (b >> at) & 1;
    }

    /**
     * Compares canonical paths and requires the target to lie strictly below base, so base itself
     * and a sibling whose name merely starts with base's name are both rejected. Canonical paths
     * resolve for files that do not exist yet, which is how the callers use it.
     */
    private static File fileInside(File base, String path) throws IOException {
        File target = new File(path);
        String basePath = base.getCanonicalPath();
        if (!target.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Path is outside " + basePath + ": " + path);
        }
        return target;
    }

    /**
     * Buffers the whole response in memory, then writes it to the destination, replacing any
     * existing file. Returns "" on success or the exception message on failure. A null message
     * still counts as a failure in the caller, because it is not equal to "".
     */
    private String downloadBlobMP3(String theBlobURL,String theDestinationFile){
        String error ="";
        HttpURLConnection urlConnection = null;
            try {

                URL url = new URL(theBlobURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);

                urlConnection.connect();
                // HttpURLConnection throws IOException here for an HTTP error status, so a server
                // error is returned as an error instead of being saved as audio.
                InputStream inputStream = urlConnection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = bufferedInputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                baos.close();
                bufferedInputStream.close();

                // Save to local storage
                FileOutputStream fos = null;
                try {
                    File theFile = new File(theDestinationFile);
                    fos = new FileOutputStream(theFile);
                    baos.writeTo(fos);
                } catch (IOException ioe) {
                    error = ioe.getMessage();
                    ioe.printStackTrace();
                }
                finally {
                    if (fos != null) {
                        fos.close();
                    }
                }


            } catch (MalformedURLException e) {
                error = e.getMessage();
                e.printStackTrace();
            } catch (IOException e) {
                error = e.getMessage();
                e.printStackTrace();
            } finally {
                // Disconnecting also closes the response stream, on a failed read as well.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return  error;
    }

    private void downloadFile(String urlStr, File outFile) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);

        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
        FileOutputStream fos = new FileOutputStream(outFile);

        byte[] buffer = new byte[4096];
        int len;
        while ((len = bis.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }

        fos.close();
        bis.close();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Replaces the title, including the institute code set in onPreExecute, with the latest
        // progress line.
        loading.setTitle(values[0]);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        // Both outcomes dismiss the dialog and restart the app; only the toast text differs.
        if(res.equals("success")) {
            Toast.makeText(cntxt, "Cloud Sync Successfully Completed", Toast.LENGTH_LONG).show();
            loading.dismiss();
            Global.restartApp(cntxt);
        }
        else {
            Toast.makeText(cntxt,"Problem occured during cloud sync. Please restart app",Toast.LENGTH_LONG).show();
             loading.dismiss();
            Global.restartApp(cntxt);
        }
    }

    /**
     * Deletes children depth-first and then the folder itself. Returns false only when the path is
     * missing or is not a directory; failed deletes of single entries are printed, but the method
     * still returns true.
     */
    public static boolean deleteDirectory(String dirPath) {
        File directory = new File(dirPath);

        if (!directory.exists() || !directory.isDirectory()) {
            System.out.println("Directory does not exist or is not a directory.");
            return false;
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());  // recursive call
                }
                boolean deleted = file.delete();
                if (!deleted) {
                    System.out.println("Failed to delete: " + file.getAbsolutePath());
                } else {
                    System.out.println("Deleted: " + file.getAbsolutePath());
                }
            }
        }

        directory.delete();  // delete the now-empty folder
        return true;
    }

}
