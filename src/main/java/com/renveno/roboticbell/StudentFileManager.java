/*
 * Keeps a local copy of a student CSV file in app-private storage and builds a birthday
 * announcement from it. downloadAndSave fetches the file over HTTP and passes the response stream
 * to saveToInternalStorage, which overwrites students_cache.txt. isFilePresent and getStudentFile
 * resolve that same name under the files directory. getStudentsWithBirthdayToday reads the cached
 * file and returns the rows whose date of birth falls on today's month and day, and
 * generateBirthdayNotice turns that list into message text. Until a download has succeeded, the
 * lookup finds no file and returns an empty list.
 */
package com.renveno.roboticbell;

import android.content.Context;
import android.util.Log;

import app.announce.Birthday;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudentFileManager {

    // Local File Path
    public static boolean isFilePresent(Context context) {
        File file = new File(context.getFilesDir(), "students_cache.txt");
        return file.exists();
    }

    // Download Students Birthday File

    public static void downloadAndSave(Context context, String urlString) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(15000); // 15 seconds timeout

        try {
            // Only HTTP 200 is saved. Any other status, including other 2xx codes, throws with the
            // status code and leaves the previous cache as it was.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                saveToInternalStorage(context, inputStream);
                inputStream.close();
            } else {
                throw new Exception("Server returned: " + conn.getResponseCode());
            }
        } finally {
            // Disconnecting also closes the response stream when the read or the save fails.
            conn.disconnect();
        }
    }

    /**
     * Opening the output truncates the old cache at once, so a read that fails midway leaves only
     * the bytes copied so far in the file.
     */
    private static void saveToInternalStorage(Context context, InputStream inputStream) throws Exception {
        // We use the same fixed name so we always overwrite the old data
        try (FileOutputStream fos = context.openFileOutput("students_cache.txt", Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        }
        Log.d("Sync", "File saved successfully.");
    }

    public static File getStudentFile(Context context) {
        return new File(context.getFilesDir(), "students_cache.txt");
    }

    // --- BIRTHDAY LOGIC ---

    public static List<Birthday> getStudentsWithBirthdayToday(Context context) {
        List<Birthday> birthdayList = new ArrayList<>();
        // Resolved through the application context so the path is the same file that
        // downloadAndSave writes.
        File file = StudentFileManager.getStudentFile(context
                .getApplicationContext());

        try {
            Calendar today = Calendar.getInstance();
            int todayMonth = today.get(Calendar.MONTH);
            int todayDay = today.get(Calendar.DAY_OF_MONTH);

            // SimpleDateFormat is lenient by default, so an out-of-range date such as 2012-02-30
            // rolls over to 2012-03-01 and is matched on that day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // 1. Skip Header Row
            String line = reader.readLine();

            // 2. Loop through remaining rows (name, class and dob in columns 2-4)
            while ((line = reader.readLine()) != null) {
                // This is a plain comma split with no quote handling. A row
                // "1,A7,Name,5B,2012-03-14" gives five tokens and, on 14 March of any year, is
                // added, because only month and day are compared.
                String[] tokens = line.split(",");

                if (tokens.length >= 5) {
                    String name = tokens[2];
                    String className = tokens[3];
                    String dobStr = tokens[4];

                    try {
                        Date dob = sdf.parse(dobStr);
                        Calendar dobCal = Calendar.getInstance();
                        dobCal.setTime(dob);

                        // Compare Month and Day
                        if (dobCal.get(Calendar.MONTH) == todayMonth &&
                                dobCal.get(Calendar.DAY_OF_MONTH) == todayDay) {

                            birthdayList.add(new Birthday(name, className, dobStr));
                        }
                    } catch (Exception e) {
                        // A row with an unparseable date is skipped and the loop goes on with the
                        // next row.
                        e.printStackTrace();
                    }
                }
            }

            reader.close();

        } catch (Exception e) {
            // A missing or unreadable file ends up here, and the method returns the rows collected
            // so far, or an empty list if there are none.
            e.printStackTrace();
        }

        return birthdayList;
    }

    public static String generateBirthdayNotice(List<Birthday> students) {
        // Null and empty input both give the fixed text, so callers always get a postable string.
        if (students == null || students.isEmpty()) {
            return "No birthdays today.";
        }

        StringBuilder sb = new StringBuilder();

        // Get Today's Date for the header
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        // The header date uses the device default locale, for example "14 Mar" in an English
        // locale.
        String dateStr = dateFormat.format(new Date());

        sb.append("\ud83c\udf89 *HAPPY BIRTHDAY!* \ud83c\udf89\n\n");
        sb.append("Today (").append(dateStr).append(") we celebrate:\n\n");

        for (Birthday s : students) {
            sb.append("\ud83c\udf82 ").append(s.getName())
                    .append(" - Class ").append(s.getClassName())
                    .append("\n");
        }

        sb.append("\n\ud83c\udf88 Best Wishes from the Principal & Staff! \ud83c\udf88");

        return sb.toString();
    }
}
