package app.audio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helpers for reading an InputStream into a String and
 * reading a file from disk.
 */
public abstract class FileUtils {

    /**
     * Reads the entire contents of the given stream as text in the platform
     * default charset, joining lines with "\n".
     */
    public static String readStream(InputStream is) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        Boolean firstLine = true;
        // Lines are rejoined with "\n" and no trailing newline, so "a\r\nb\n" comes back as
        // "a\nb".
        while ((line = reader.readLine()) != null) {
            if(firstLine){
                sb.append(line);
                firstLine = false;
            } else {
                sb.append("\n").append(line);
            }
        }
        // Closing the reader also closes the given stream.
        reader.close();
        return sb.toString();
    }

    /**
     * Returns the file's contents as a String, or "" on any error.
     */
    public static String readFileText(String path) {
        String ret = "";
        try{
            File f= new File(path);
            FileInputStream fs = new FileInputStream(f);
            ret = readStream(fs);
            fs.close();
        } catch (Exception e) {
            Log.d("getStringFromFile", e.getMessage());
        }
        return ret;
    }
}
