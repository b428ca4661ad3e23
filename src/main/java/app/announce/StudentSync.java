package app.announce;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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

public abstract class StudentSync {
    public static File cacheFile (Context context){
        return new File(context.getFilesDir(),"students_cache.txt");
    }

    /**
     * Only HTTP 200 is written, replacing the cache; any other code throws. Only a connect timeout
     * is set, so reading the body can wait without limit.
     */
    public static void downloadStudents(Context context, String link) throws Exception {
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestMethod("GET");
        connection.setConnectTimeout(15000);

        int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try (InputStream inputStream = connection.getInputStream()) {
                writeToCache(context,inputStream);
            } finally {
                connection.disconnect();
            }
        } else {
            connection.disconnect();
            throw new Exception("Server returned: " + responseCode);
        }
    }

    private static void writeToCache(Context context, InputStream inputStream) throws IOException {
        // Written to a ".part" file first; only a complete download replaces the old cache.
        File part = new File(context.getFilesDir(), "students_cache.txt.part");
        try (FileOutputStream output = new FileOutputStream(part)) {
            byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
        }
        if (!part.renameTo(cacheFile(context)))
            throw new IOException("students_cache.txt not replaced");

        Log.d("Sync", "File saved successfully.");
    }

    // This method reads the cache and returns today's birthdays
    public static List loadTodaysBirthdays(Context context) {
        List birthdays = new ArrayList<>();

        // This is the same file that writeToCache writes through openFileOutput.
        File file = cacheFile(context.getApplicationContext());

        try {
            // 1. What is "today"?
            Calendar today = Calendar.getInstance();
            int currentMonth = today.get(Calendar.MONTH); // 0-11
            int currentDay = today.get(Calendar.DAY_OF_MONTH); // 1-31

            // 2. Prepare tools to read and parse dates
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            String line;
            // skip the header line
            br.readLine();

            // 3. Loop through the file
            while ((line = br.readLine()) != null) {
                // A plain comma split: a quoted comma shifts the columns. Trailing empty fields
                // are dropped, so a row with an empty date has fewer than 5 fields and is skipped.
                String[] row = line.split(",");

                // columns 2 and 3 are kept, column 4 holds the date of birth
                if (row.length >= 5) {
                    String name = row[2];
                    String className = row[3];
                    String dobStr = row[4];

                    try {
                        // 4. Parse the date from the file (Assuming format is yyyy-MM-dd)
                        Date dob = sdf.parse(dobStr);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dob);

                        // 5. THE COMPARISON
                        // If the month and day match today, add to our list!
                        if (cal.get(Calendar.MONTH) == currentMonth && cal.get(Calendar.DAY_OF_MONTH) == currentDay) {
                            birthdays.add(new Birthday(name, className, dobStr));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return birthdays;
    }

    /**
     * Every element must be a Birthday or a ClassCastException is thrown. A null or empty list
     * returns "", so that the ticker shows its welcome line instead.
     */
    public static String buildBirthdayMessage(List students) {
        // Handle empty list
        if (students == null || students.isEmpty()) {
            return "";
        }

        StringBuilder message = new StringBuilder();

        // Format date for header (e.g. "10 Feb")
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
        // The date shown is taken at call time, not at the time the birthdays were loaded.
        String dateStr = sdf.format(new Date());

        message.append("🎉 *HAPPY BIRTHDAY!* 🎉\n\n");
        message.append("Today (").append(dateStr).append(") we celebrate:\n\n");

        for (Object obj : students) {
            Birthday b = (Birthday) obj;
            message.append("🎂 ")
                    .append(b.getName())
                    .append(" - Class ")
                    .append(b.getClassName())
                    .append("\n");
        }

        message.append("\n🎈 Best Wishes from the Principal & Staff! 🎈");

        return message.toString();
    }
}
