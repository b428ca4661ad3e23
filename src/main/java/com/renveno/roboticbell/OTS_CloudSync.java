/*
 * Runs as an AsyncTask. onPreExecute builds a progress dialog on the UI thread. doInBackground
 * sends a GET to getnextdownload.php, checks that the named destination stays inside otsDir,
 * fetches the file through download and, when the byte count on disk equals the reported fsize,
 * calls markdownloaded.php. onPostExecute closes the dialog. Each failure along the way is printed
 * and ends the run with no retry, and download reports errors as a message string instead of
 * throwing.
 */
package com.renveno.roboticbell;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Background task that asks the cloud for the next one-time schedule file for this institute,
 * downloads it into BoardSerialHelper.otsDir and confirms the download only when the file size
 * matches. It always returns "", so the result carries no status.
 */
public class OTS_CloudSync extends AsyncTask<String, String, String> {
    ProgressDialog loading;

    /**
     * Sent to both cloud calls as inst_Id and shown in the dialog title.
     */
    String instituteCode = "";
    Context cntxt;

    public OTS_CloudSync(String theInstitute, Context theCntxt) {
        cntxt = theCntxt;
        instituteCode = theInstitute;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading = new ProgressDialog(cntxt);
        loading.setMessage("Syncing Please Wait...");
        loading.setTitle("Cloud Sync..." + instituteCode);
        loading.setCancelable(true);

        // The Cancel button only logs and closes the dialog.
        loading.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Log.d("SyncCancel", "Sync Terminated");
                } catch (Exception ex) {
                    Log.d("SyncCancel", ex.getMessage());
                }
                dialog.dismiss();
            }
        });

        loading.show();
        // Calling show and then hide straight away leaves the dialog created but not on screen,
        // and onPostExecute later dismisses it.
        loading.hide();
    }

    @Override
    protected String doInBackground(String... args) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("inst_Id", this.instituteCode));

        try {
            JSONObject json = HttpUtils.requestJson(BoardSerialHelper.legacyBaseUrl + "/admin/onetime/getnextdownload.php", "GET", param);
            // A null reply ends the run with nothing downloaded.
            if (json == null) {
                //Failed to sync
                return "";
            }

            // Any success value other than 1 ends the run quietly.
            if (json.getInt("success") == 1) {
                String source = BoardSerialHelper.legacyBaseUrl + "/admin/onetime/" + json.getString("filetodownload");
                String destination = BoardSerialHelper.otsDir + "/" + json.getString("destfname");
                // destfname comes from the server, so it is checked before any download. For
                // example, with otsDir /data/ots, a destfname of ../x resolves to /data/x and is
                // refused.
                if (!isInsideFolder(BoardSerialHelper.otsDir + "/", destination)) {
                    System.out.println("Invalid destination file name");
                    return "";
                }
                long fsize = 0;
                try{
                    // A missing or non-numeric fsize leaves 0, so only an empty downloaded file
                    // would match and be confirmed.
                    fsize = json.getLong("fsize");
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // download returns an empty string on success and the error message otherwise.
                String ret = this.download(source, destination);
                if(ret.isEmpty()){
                    //Check downloaded file length
                    File file = new File(destination);
                    if(file.exists()){
                        long fileSizeInBytes = file.length();
                        System.out.println("FSize:"+fileSizeInBytes);
                        // The file is marked as received on the cloud only when its length on disk
                        // equals the reported size.
                        if(fileSizeInBytes == fsize)
                        {
                            //mark downloaded on the cloud
                            List<NameValuePair> confirmParams = new ArrayList<NameValuePair>();
                            confirmParams.add(new BasicNameValuePair("inst_Id", this.instituteCode));
                            // The confirm call names the file with a leading underscore, so
                            // report.mp3 is sent as _report.mp3.
                            confirmParams.add(new BasicNameValuePair("thefile", "_" + json.getString("destfname")));

                            String confirmurl = BoardSerialHelper.legacyBaseUrl + "/admin/onetime/markdownloaded.php";
                            JSONObject confirmReply = HttpUtils.requestJson(confirmurl, "GET", confirmParams);
                            if(confirmReply == null){
                                System.out.println("download confirm failed");
                            }
                            else
                            {
                                if(confirmReply.getInt("success") != 1)
                                    System.out.println("download confirm failed");
                            }
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every path through the method returns an empty string, here or at an earlier return.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        loading.dismiss();
    }

    private static boolean isInsideFolder(String theFolder, String thePath) throws IOException {
        // Canonical paths resolve .. segments and symbolic links before the comparison.
        String base = new File(theFolder).getCanonicalPath();
        String target = new File(thePath).getCanonicalPath();
        // The trailing separator stops a sibling such as /data/ots2/a from passing as inside
        // /data/ots, and the length test refuses the folder itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix) && target.length() > prefix.length();
    }

    private String download(String theBlobURL, String theDestinationFile) {
        HttpURLConnection connection = null;
        try {
            String error = "";
            URL url = new URL(theBlobURL);
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.connect();

            // For an error status of 400 or higher, getInputStream throws IOException, and its
            // message is returned by the catch below.
            InputStream input = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(input, 8 * 1024);

            // The whole body is held in memory before anything is written, so a read that fails
            // midway leaves the destination file untouched.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = bis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            bis.close();

            FileOutputStream fos = null;
            try {
                File theFile = new File(theDestinationFile);
                // FileOutputStream truncates any existing file of the same name.
                fos = new FileOutputStream(theFile);
                out.writeTo(fos);
            } catch (IOException ioe) {
                error = ioe.getMessage();
                ioe.printStackTrace();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            // The result is empty when both the fetch and the write succeeded.
            return error;
        } catch (MalformedURLException e) {
            String error = e.getMessage();
            e.printStackTrace();
            return error;
        } catch (IOException e) {
            String error = e.getMessage();
            e.printStackTrace();
            return error;
        } finally {
            // Disconnecting also closes the response stream, on a failed read as well.
            if (connection != null) connection.disconnect();
        }
    }
}
