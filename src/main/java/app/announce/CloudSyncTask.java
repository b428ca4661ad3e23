/*
 * Logs an institution in against the cloud server, stores the returned settings, then rebuilds the
 * local timetable tree from the server's schedule list, all inside an AsyncTask. doInBackground
 * runs the login, the schedule fetch and every download on a worker thread. It reports progress
 * through publishProgress and posts toasts to the main looper, while onPreExecute,
 * onProgressUpdate and onPostExecute drive a ProgressDialog on the UI thread. Shared state lives
 * in static fields of BoardSerialHelper, which this task overwrites and persists with saveSetting.
 * Each schedule becomes either one mp3 file or a numbered folder of mp3 and .ai parts under
 * regularDir, and isWithin keeps each created path inside its parent directory.
 */
package app.announce;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.renveno.roboticbell.R;
import com.renveno.roboticbell.BoardSerialHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio.HttpUtils;

/**
 * Credentials come in through the constructor and execute takes no arguments; the String result is
 * a status code ("success", "invalidlogin", "Login Failed" or "") that showSyncResult turns into a
 * message.
 */
public class CloudSyncTask extends AsyncTask<String, String, String> {

    String instCode,password;
    Context context;
    /**
     * Created in onPreExecute; onProgressUpdate and showSyncResult call methods on it, so they
     * rely on onPreExecute having run first.
     */
    ProgressDialog progressDialog;
    public CloudSyncTask(String instCode,String password,Context context){
        this.context = context;
        this.instCode = instCode;
        this.password = password;
    }
    /**
     * Runs off the UI thread, so every toast here is posted to the main looper instead of shown
     * directly.
     */
    protected String doInBackground(String... args) {
        List userParams = new ArrayList();
        userParams.add(new BasicNameValuePair("instcode", instCode ));
        userParams.add(new BasicNameValuePair("pw", password ));

        try {

            JSONObject json = HttpUtils.requestJson(BoardSerialHelper.legacyAppBaseUrl+"login.php", "GET",userParams);

            // A null reply means the login request itself failed; returning "" makes
            // showSyncResult show the generic sync-problem message.
            if(json==null)
            {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Server Failed", Toast.LENGTH_LONG).show());

                return "";
            }

            // json success tag
            int success;
            success = json.getInt( "success");

            // A server that answers but rejects the credentials yields "invalidlogin", which
            // showSyncResult maps to the check-your-password message.
            if (success != 1) {
                return "invalidlogin";

            } else {

                // From here the login reply overwrites static fields that other code reads, and
                // each value is also saved so it survives a restart.
                BoardSerialHelper.institutionCode = instCode;
                BoardSerialHelper.institutionName = json.getString( "instname");
                BoardSerialHelper.saveSetting("CURRENT_INSTITUTION", BoardSerialHelper.institutionName,context.getApplicationContext());

                BoardSerialHelper.institutionAddress = json.getString( "instaddress");
                BoardSerialHelper.saveSetting("CURRENT_INSTITUTIONADDRESS", BoardSerialHelper.institutionAddress,context.getApplicationContext());

                String serverApiKey = BoardSerialHelper.optJsonString(json, "inst_apikey");
                // An empty value from the server leaves the previously stored key untouched
                // instead of clearing it.
                if (!serverApiKey.isEmpty()) {
                    BoardSerialHelper.apiKey = serverApiKey;
                    BoardSerialHelper.saveSetting(BoardSerialHelper.apiKeyParamName, BoardSerialHelper.apiKey,context.getApplicationContext());
                }

                String serverAmplifierId = BoardSerialHelper.optJsonString(json, "inst_applifierid");
                if (!serverAmplifierId.isEmpty()) {
                    BoardSerialHelper.amplifierId = serverAmplifierId;
                    BoardSerialHelper.saveSetting(BoardSerialHelper.amplifierIdKey, BoardSerialHelper.amplifierId,context.getApplicationContext());
                }
                // Each URL setting is replaced only when its key is present with a non-empty
                // array; the entries are joined one per line, so ["u1","u2"] is stored as
                // "u1\nu2".
                if (json.has("gemini_api_url") && json.getJSONArray("gemini_api_url").length() > 0) {
                    BoardSerialHelper.geminiUrl = joinLines(json.getJSONArray("gemini_api_url"));
                    BoardSerialHelper.saveSetting("gemini_api_url", BoardSerialHelper.geminiUrl, context.getApplicationContext());
                }
                if (json.has("openai_url") && json.getJSONArray("openai_url").length() > 0) {
                    BoardSerialHelper.openAiUrl = joinLines(json.getJSONArray("openai_url"));
                    BoardSerialHelper.saveSetting("openai_url", BoardSerialHelper.openAiUrl, context.getApplicationContext());
                }
                if (json.has("anthropic_url") && json.getJSONArray("anthropic_url").length() > 0) {
                    BoardSerialHelper.anthropicUrl = joinLines(json.getJSONArray("anthropic_url"));
                    BoardSerialHelper.saveSetting("anthropic_url", BoardSerialHelper.anthropicUrl, context.getApplicationContext());
                }
                if (json.has("groq_url") && json.getJSONArray("groq_url").length() > 0) {
                    BoardSerialHelper.groqUrl = joinLines(json.getJSONArray("groq_url"));
                    BoardSerialHelper.saveSetting("groq_url", BoardSerialHelper.groqUrl, context.getApplicationContext());
                }
                String serverSendEnabled = BoardSerialHelper.optJsonString(json, "meghavani_broadcast");
                if (!serverSendEnabled.isEmpty()) {
                    // Any non-empty value except "NO" (any case) or "0" turns the flag on, so
                    // "yes", "1" or "true" give true and "no" or "0" give false; it is saved
                    // normalised to YES or NO.
                    BoardSerialHelper.meghavaniBroadcast = !"NO".equalsIgnoreCase(serverSendEnabled) && !"0".equals(serverSendEnabled);
                    BoardSerialHelper.saveSetting("meghavani_broadcast", BoardSerialHelper.meghavaniBroadcast ? "YES" : "NO", context.getApplicationContext());
                }
            }


            List params = new ArrayList();
            params.add(new BasicNameValuePair("instcode", instCode ));

            // The schedule list is fetched with only the institution code, after the login above
            // has succeeded.
            json = HttpUtils.requestJson(BoardSerialHelper.legacyAppBaseUrl+"fetchschedules.php", "GET",params);
            success=json.getInt( "success");

            // A rejected fetch returns "Login Failed", which showSyncResult has no case for, so
            // the user sees the generic problem message after this toast.
            if (success!=1)
            {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Invalid User ID or Password. Cloud Login Failed", Toast.LENGTH_LONG).show());
                return "Login Failed";
            }

            JSONArray schedules = json.getJSONArray("schedules");

            //DELETE THE REGULAR DIRECTORY
            File theDir = new File(BoardSerialHelper.regularDir);

            try
            {
                // The whole regular directory is wiped so the tree is rebuilt purely from the
                // server list; a failed delete is only logged and the sync carries on over
                // whatever is left.
                FileUtils.deleteDirectory(theDir);

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            if (theDir.exists())
            {
                Log.i("Sync", theDir.getName() + " Still Exists");
            }

            // Each field starts from a default and is read in its own try block, so a missing or
            // mistyped field falls back to that default instead of aborting the sync.
            for(int i = 0; i < schedules.length(); i++) {

                JSONObject schedule = schedules.getJSONObject(i);

                String timetableCode = "";
                String ringAt="";
                String description = "";
                String ringCode = "";
                String zone="AB";

                try{
                    timetableCode = schedule.getString("tt_TimeTableCode");
                } catch (Exception e){}

                int TimerNo=0;
                try{
                    TimerNo = schedule.getInt("tt_TimerNo");
                } catch (Exception e){}

                int iweekDays=0;
                try{
                    iweekDays = schedule.getInt("tt_Weekdays");
                } catch (Exception e){}


                try{

                    ringAt = schedule.getString("tt_RingAt");

                    // Colons are removed so the time can sit in a file name, e.g. "09:30" becomes
                    // "0930".
                    try{ringAt = ringAt.replace(":","");} catch (Exception e){}

                } catch (Exception e){}

                try{

                    description = schedule.getString("tt_Description");
                    // Commas, slashes, backslashes and line breaks become spaces, because commas
                    // separate the fields of the file name and slashes would create extra path
                    // levels.
                    try{description = description.replaceAll("[,/\\\\\\r\\n]", " ").trim();} catch (Exception e){}
                } catch (Exception e){}

                try{
                    ringCode = schedule.getString("tt_RingCode");
                } catch (Exception e){}

                try{
                    zone = schedule.getString("tt_Zone").trim().toUpperCase(); //Zone
                } catch (Exception e){}

                // Only A, B and AB are kept; any other zone, including an empty one, becomes AB.
                if( ! zone.equals("A") && !zone.equals("B") && !zone.equals("AB")) zone="AB";

                if(timetableCode.equals("")) timetableCode = "default";

                File targetDir = new File(BoardSerialHelper.regularDir +"/" + timetableCode);

                // A timetable code such as ".." could resolve outside regularDir; such entries get
                // no folder and no downloads.
                boolean targetInTheme = isWithin(theDir, targetDir);

                try {
                    if (targetInTheme && !targetDir.exists()) targetDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The counter is zero-based, so the first of five entries shows "Downloading 0 of
                // 5, 03:0930".
                try{publishProgress("Downloading " + i + " of " + schedules.length() + ", " + (new DecimalFormat("00")).format(TimerNo) + ":" + ringAt);

                if (targetInTheme) downloadTimerFiles(targetDir, TimerNo, ringAt, iweekDays, description,  ringCode, zone);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These downloads sit inside the schedule loop, so they repeat once per schedule
                // entry and do not run at all when the list is empty.
                try{StudentSync.downloadStudents(context, BoardSerialHelper.baseUrl + "rbapp/getstudentbirthdays.php?instcode=" + BoardSerialHelper.institutionCode);} catch (Exception e){e.printStackTrace();}

                try{WisdomSync.downloadWisdom(context, BoardSerialHelper.baseUrl + "admin/aiwisdom/getcontents.php?instcode=" + BoardSerialHelper.institutionCode);} catch (Exception e){e.printStackTrace();}
                try{InstitutionLogoCache.downloadLogo(context, instCode);} catch (Exception e){e.printStackTrace();}

                String bwmId = "bwm_" + BoardSerialHelper.institutionCode;
                String bwmFileName = bwmId + ".mp3";
                File bwmFile = new File(context.getFilesDir(), bwmFileName);

                // The old file is removed first, so the existence check below reflects only this
                // download; downloadFile also deletes its output on failure or empty reply.
                try{if(bwmFile.exists()) bwmFile.delete();} catch (Exception e){}
                try{downloadFile(BoardSerialHelper.appBaseUrl + "mp3merge.php?ids=" + bwmId, context.getFilesDir() + "/" + bwmFileName);} catch (Exception e){}

                //Check if bwm_ file exists. If not, copy from raw directory
                File copiedFile = new File(context.getFilesDir(), bwmFileName);
                // When the server copy is missing, the bundled raw resource is used, and a toast
                // reports if even that copy did not produce the file.
                if (!copiedFile.exists()) {
                    copyRawToFile(R.raw.birthday_bgm, bwmFileName);
                    if (!copiedFile.exists()) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, bwmFileName + " File Copy Failed", Toast.LENGTH_LONG).show());
                    }
                }
            }

            return "success";

        } catch (final Exception e) {
            // Any exception not caught inside the loop ends the sync with "" after showing its
            // message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns the absolute path of the copy, or null after logging when the copy fails; the caller
     * checks the file's existence instead of the return value.
     */
    private String copyRawToFile(int resourceId, String destinationFileName) {
        File outputFile = new File(context.getFilesDir(), destinationFileName);
        try (InputStream is = context.getResources().openRawResource(resourceId);
             FileOutputStream fos = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e("FileCopy", "Error copying raw file", e);
            return null;
        }
    }
    /**
     * Depth-first delete: children first, then the directory itself. Returns true whenever the
     * path was an existing directory, whatever the individual deletes returned.
     */
    public static boolean deleteRecursively(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Recursively delete subdirectories
                        deleteRecursively(file.getAbsolutePath());
                    }
                    if (file.delete()) {
                        System.out.println("Deleted: " + file.getAbsolutePath());
                    } else {
                        System.out.println("Failed to delete: " + file.getAbsolutePath());
                    }
                }
            }
            // Delete the directory itself
            directory.delete();
            return true;
        } else {
            System.out.println("Directory does not exist or is not a directory.");
            return false;
        }
    }
    /**
     * Returns "" on success, "Empty response" when zero bytes arrived, or the IOException message
     * otherwise; in both failure cases the partial file is deleted.
     */
    static String downloadFile(String fileURL, String saveFilePath) {
        String message = "";
        File outputFile = new File(saveFilePath);
        try (BufferedInputStream in = new BufferedInputStream(new URL(fileURL).openStream());
             FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {

            byte dataBuffer[] = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(dataBuffer)) != -1) {
                fileOutputStream.write(dataBuffer, 0, bytesRead);
            }

            // Check if file is empty
            if (outputFile.length() == 0) {
                outputFile.delete();
                message = "Empty response";
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Delete the file if an error occurs
            outputFile.delete();
            message = e.getMessage();
        }
        return message;
    }
    /**
     * A ring code with braces is a multi-part announcement stored as a folder of numbered parts;
     * any other code is merged on the server into one mp3.
     */
    static void downloadTimerFiles(File timetableDir,int TimerNo, String ringAt, int weekDays, String description, String ringCode, String zone){
        if ((ringCode.contains("\\{") && ringCode.contains("\\}")) || (ringCode.contains("{") && ringCode.contains("}")) ) {
            final DecimalFormat format = new DecimalFormat("00");
            final DecimalFormat decimalFormat = new DecimalFormat("000");

            int file_no = 0;

            // Folder name is comma-joined timer, time, weekdays, description and zone, e.g. timer
            // 3, "0930", weekdays 124, "Assembly", "AB" gives "03,0930,-MTWTF-,Assembly,AB".
            String ringfilesPath = format.format(TimerNo) + "," + ringAt + "," + formatWeekdays(weekDays) + "," + description + "," + zone;

            String TimerFolderPath = timetableDir.getAbsolutePath() + "/" + ringfilesPath;
            File TimerFolderPath_File = new File(TimerFolderPath);
            if (!isWithin(timetableDir, TimerFolderPath_File)) {
                Log.i("makedir", "Invalid folder name: " + ringfilesPath);
                return;
            }

            //DELETE TimerFolderPath RECURSIVELY
            deleteRecursively(TimerFolderPath);
            try {
                if (!TimerFolderPath_File.exists()) {
                    if (!TimerFolderPath_File.mkdirs()) {
                        Log.i("makedir", "Failed create folder");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            // Parts are split on '+' and numbered from 001 in order; "12+{greet}+7" gives "001
            // 12.mp3", "002.ai" containing "{greet}" and "003 7.mp3".
            String[] codesWithEdit = ringCode.split("\\+");
            for (String codeWithEdit : codesWithEdit) {
                file_no++;
                System.out.println(codeWithEdit);

                // A part with braces is written as UTF-8 text rather than downloaded.
                if ((codeWithEdit.contains("{") && codeWithEdit.contains("}")))
                {
                    if (!TimerFolderPath_File.exists()) {
                        Log.i("makedir", "Failed create folder");
                    }

                    FileOutputStream fileOutputStream = null;
                    try {

                        try {
                            File file = new File(TimerFolderPath + "/" + decimalFormat.format(file_no) + ".ai");

                            fileOutputStream = new FileOutputStream(file);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            baos.write(codeWithEdit.getBytes("UTF-8"));
                            baos.writeTo(fileOutputStream);
                            baos.close();


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    String urlLink = BoardSerialHelper.legacyAppBaseUrl + "mp3merge.php?ids=" + codeWithEdit;

                    // The part's code is in the file name after its number, and the path is
                    // checked to stay inside the timer folder before downloading.
                    String mp3Path = timetableDir.getAbsolutePath() + "/" + ringfilesPath + "/" + decimalFormat.format(file_no) + " " + codeWithEdit + ".mp3";
                    if (isWithin(TimerFolderPath_File, new File(mp3Path))) {
                        downloadFile(urlLink, mp3Path);
                    }
                }
            }
        }
        else {

            final DecimalFormat format = new DecimalFormat("00");
            String ringfilesPath = timetableDir.getAbsolutePath() + "/" + format.format(TimerNo) + "," + ringAt + ",";

            // The single-file name carries the ring code as a field, e.g.
            // "03,0930,-MTWTF-,Assembly,12+7,AB.mp3".
            ringfilesPath = ringfilesPath + formatWeekdays(weekDays) + "," + description + "," + ringCode + "," + zone + ".mp3";

            // Pluses become commas for the merge URL, so "12+7" requests ids=12,7.
            String urlpath = BoardSerialHelper.appBaseUrl + "mp3merge.php?ids=" + ringCode.replace("+", ",");

            if (isWithin(timetableDir, new File(ringfilesPath))) {
                downloadFile(urlpath, ringfilesPath);
            }
        }
    }
    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first; appending the
     * separator keeps "/a/bc" from counting as inside "/a/b". Any IOException counts as outside.
     */
    static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Bits 1 to 7 map to S, M, T, W, T, F, S and bit 0 is ignored; unset days print as "-", so 124
     * (bits 2 to 6) gives "-MTWTF-".
     */
    static String formatWeekdays(int weekdays)
    {
        String[] dayLetters ={"O","S","M","T","W","T","F","S"};

        String daysList="";
        for(int i=1;i<=7;i++)
        {
            daysList = daysList + (((weekdays >> i) & 1)==0 ? "-": dayLetters[i]) ;
        }
        return daysList;
    }
    private static String joinLines(JSONArray array) throws JSONException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                builder.append("\n");
            }
            builder.append(array.getString(i));
        }
        return builder.toString();
    }
    /**
     * Removes every entry in dir whose name starts with the two-digit timer number and a comma,
     * e.g. timer 5 matches "05,…" files and folders.
     */
    static void deleteFilesWithPrefix(File dir, int timerNo) {
        File[] files = dir.listFiles();
        if (files == null) return;

        DecimalFormat formatter = new DecimalFormat("00");
        String prefix = formatter.format(timerNo) + ",";

        for (File file : files) {
            String fileName = file.getName();
            if (fileName.startsWith(prefix)) {
                if (file.isDirectory())
                    deleteRecursively(file.getAbsolutePath());
                else file.delete();
            }
        }
    }
    /**
     * Runs on the UI thread via onPostExecute; only "success" restarts the app, and every other
     * result just shows a message and closes the dialog.
     */
    protected void showSyncResult(String result) {
        super.onPostExecute(result);

        if (result.equals("success"))
        {
            Toast.makeText(context, "Cloud Sync Successfully Completed", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();

            BoardSerialHelper.restartApp(context); //restart app
        }
        else
        {
            if (result.equals("invalidlogin"))
            {
                Toast.makeText(context, "Please check user id and password. Cloud Login Failed", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(context, "Problem occured during cloud sync. Please restart app", Toast.LENGTH_LONG).show();
            }

            progressDialog.dismiss();
        }
    }
    /**
     * Only the first value is used as the dialog title.
     */
    protected void updateTitle(String... message)
    {
        progressDialog.setTitle(message[0]);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        updateTitle(values);
    }
    @Override
    protected void onPostExecute(String result) {
        showSyncResult(result);
    }
    @Override
    protected void onCancelled() {

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage("Syncing Please Wait...");
        progressDialog.setTitle("Cloud Sync..." + instCode);
        progressDialog.setCancelable(false);
        // The Cancel button only logs and closes the dialog; it does not call cancel() on the
        // task, so the background sync keeps running.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            Log.d("SyncCancel", "Sync Terminated");

                        } catch (Exception ex) {

                            Log.d("SyncCancel",  ex.getMessage());

                        }
                        dialog.dismiss();
                    }
                });
        progressDialog.show();

    }
}
