/*
 * Keeps a local copy of a JSON list of quotes and hands them out one at a time. A download is
 * written to a part file and then renamed over aiwisdom.json. nextWisdomTip reads that file, keeps
 * the quotes whose reference matches a source name, and steps through them in order using a
 * per-source index saved in settings, wrapping back to the start. Any failure while reading gives
 * an empty string.
 */
package app.announce;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renveno.roboticbell.BoardSerialHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class WisdomSync {
    /**
     * Gson fills these fields by name from each array element; a field missing from the JSON stays
     * null.
     */
    static class WisdomItem {
        String reference;
        String quote;
    }

    public static void downloadWisdom(Context context, String link) throws Exception {
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestMethod("GET");
        connection.setConnectTimeout(15000);

        int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try (InputStream inputStream = connection.getInputStream()) {
                writeStream(context,inputStream);
            } finally {
                connection.disconnect();
            }
        } else {
            connection.disconnect();
            throw new Exception("Server returned: " + responseCode);
        }
    }

    private static void writeStream(Context context, InputStream inputStream) throws IOException {
        // Written to a ".part" file first, so a broken download leaves the saved list whole.
        File part = new File(context.getFilesDir(), "aiwisdom.json.part");
        try (FileOutputStream output = new FileOutputStream(part)) {
            byte[] buffer = new byte[1024];
            int size;
            // Stops at end of stream, when read returns -1; with a non-empty buffer it does not
            // return 0.
            while ((size = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
        }
        if (!part.renameTo(new File(context.getFilesDir(), "aiwisdom.json")))
            throw new IOException("aiwisdom.json not replaced");
        Log.d("Sync", "File saved successfully.");
    }

    /**
     * If parsing fails, the quotes collected so far are returned, so a malformed file gives an
     * empty list; an item with a null reference never matches.
     */
    public static List parseWisdom(String jsonString, String filterReference) {
        List<String> quotes = new ArrayList<>();
        try {
            WisdomItem[] items = new Gson().fromJson(jsonString, WisdomItem[].class);
            for (WisdomItem item : items) {
                if (filterReference.equalsIgnoreCase(item.reference))
                    quotes.add(item.quote);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quotes;
    }

    public static String nextWisdomTip(Context context, String sourceName) {
        try {
            File file = new File(context.getFilesDir(), "aiwisdom.json");
            if (!file.exists())
                return "";

            String jsonData;
            try (FileInputStream fis = new FileInputStream(file)) {
                FileChannel channel = fis.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                jsonData = Charset.defaultCharset().decode(buffer).toString();
            }

            if (jsonData == null || jsonData.isEmpty())
                return "";

            List<String> quotes = parseWisdom(jsonData, sourceName);
            if (quotes == null || quotes.isEmpty())
                return "";

            // key used to store last quote index
            String key = sourceName.toLowerCase() + "_lastindex";

            // The stored text is the last index handed out for this source.
            String lastString = BoardSerialHelper.readPreference(key, context.getApplicationContext());

            // if key does not exist, default to -1
            if (lastString.trim().isEmpty()) {
                lastString = "-1";
            }
            // A stored value that is not a number throws here, and the catch below returns an
            // empty string.
            int lastIndex = Integer.parseInt(lastString);
            int nextIndex;

            // because lastIndex start with -1
            if (lastIndex < 0) {
                nextIndex = 0;
            } else {
                nextIndex = Integer.parseInt(lastString) + 1;
            }

            // loop to start
            if (nextIndex > quotes.size() - 1) {
                nextIndex = 0;
            }

            // The name is lower-cased, so sources that differ only in case share one index.
            key = sourceName.toLowerCase() + "_lastindex";
            BoardSerialHelper.saveSetting(key, String.valueOf(nextIndex), context.getApplicationContext());

            return quotes.get(nextIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
