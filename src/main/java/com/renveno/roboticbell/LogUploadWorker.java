/*
 * WorkManager job that uploads text log files listed in files/logs/log.csv. Each CSV line's second
 * field names a directory. Every .txt file in that directory is read and sent as the body of a
 * JSON POST to saveLogUrl, then deleted once the server accepts it; empty files are deleted
 * without posting. log.csv is rewritten to keep only the lines whose directories had a failure, or
 * deleted when none remain. An error reading log.csv makes the job ask WorkManager to retry.
 */
package com.renveno.roboticbell;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploadWorker extends Worker {

    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Public and mutable; each post reads it when the request is built.
     */
    public static String saveLogUrl = "https://your-domain.com/save_log.php";
    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.get("application/json; charset=utf-8");

    @Override
    public Result doWork() {

        File baseLogDir =
                new File(getApplicationContext().getFilesDir(), "logs");
        File logFile = new File(baseLogDir, "log.csv");

        // No index file means there is nothing to upload, which counts as success.
        if (!logFile.exists()) {
            return Result.success();
        }

        List<String> remainingEntries = new ArrayList<>();

        try (BufferedReader reader =
                     new BufferedReader(new FileReader(logFile))) {

            String line;

            while ((line = reader.readLine()) != null) {

                if (line.trim().isEmpty()) continue;

                // The limit of 2 keeps any further commas inside the path field; for example,
                // a,"/logs/d1" gives ["a", "\"/logs/d1\""], and the quotes are stripped next.
                String[] parts = line.split(",", 2);
                // Lines without a comma are not kept, so they disappear from the rewritten file.
                if (parts.length != 2) continue;

                String directoryPath =
                        parts[1].replace("\"", "");

                boolean uploaded =
                        uploadDirectoryLogs(directoryPath);

                if (!uploaded) {
                    remainingEntries.add(line);
                }
            }

        } catch (IOException e) {
            // The file is left untouched because this return skips the rewrite.
            return Result.retry();
        }

        // Rewrite log.csv with only failed directories
        rewriteLog(logFile, remainingEntries);

        return Result.success();
    }

    private boolean uploadDirectoryLogs(String path) {

        File directory = new File(path);

        // A missing directory, or one with no .txt files, counts as done, so its line is removed
        // from log.csv.
        if (!directory.exists() || !directory.isDirectory()) {
            return true;
        }

        File[] logFiles = directory.listFiles(
                (dir, name) -> isTextFile(dir, name));

        if (logFiles == null || logFiles.length == 0) {
            return true;
        }

        boolean allSuccess = true;

        for (File logFile : logFiles) {

            try {

                String content = readFileText(logFile);

                // Empty files are removed without uploading
                boolean uploaded = content.isEmpty() || postLog(content);

                if (uploaded) {
                    // Each file is deleted only after its own upload succeeds, so after a partial
                    // failure the next run re-sends only what is left.
                    logFile.delete();
                } else {
                    allSuccess = false;
                }

            } catch (Exception e) {
                // An error on one file marks the directory as failed, but the loop carries on with
                // the rest.
                allSuccess = false;
            }
        }

        return allSuccess;
    }

    private String readFileText(File file)
            throws IOException {

        StringBuilder builder = new StringBuilder();

        try (BufferedReader reader =
                     new BufferedReader(new FileReader(file))) {

            String line;

            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so a multi-line file
                // is posted as one joined line.
                builder.append(line);
            }
        }

        return builder.toString();
    }

    private void rewriteLog(File logFile,
                            List<String> remainingEntries) {

        // With nothing left, log.csv is deleted, so the next run returns success at once.
        if (remainingEntries.isEmpty()) {
            logFile.delete();
            return;
        }

        try (BufferedWriter writer =
                     new BufferedWriter(new FileWriter(logFile, false))) {

            for (String entry : remainingEntries) {
                writer.write(entry);
                writer.newLine();
            }

        } catch (IOException ignored) {
        }
    }

    private boolean postLog(String jsonPayload) {

        RequestBody body =
                RequestBody.create(JSON_MEDIA_TYPE, jsonPayload);

        Request request =
                new Request.Builder()
                        .url(saveLogUrl)
                        .post(body)
                        .build();

        try (Response response =
                     httpClient.newCall(request).execute()) {

            // Any 2xx status counts as uploaded; other statuses and IO errors return false.
            return response.isSuccessful();

        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isTextFile(File dir, String name) {
        return name.endsWith(".txt");
    }

    public LogUploadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
