/*
 * Plays one audio file, or every .mp3/.wav file in a folder ordered by leading number, on an
 * AsyncTask worker thread while a dialog shows status and elapsed seconds. onPreExecute stops
 * MainActivity.secondTimer and builds the dialog; doInBackground calls the Global amplifier
 * methods and hands each file to play(), which polls the static mediaPlayer once a second,
 * restarts it until mRepeat plays are counted, and publishes progress that onProgressUpdate writes
 * into the dialog. onPostExecute or onCancelled then restart the timer, close the dialog and call
 * Global.BothAmplifiers_Set(false).
 */
package com.renveno;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renveno.roboticbell.Global;
import com.renveno.roboticbell.MainActivity;
import com.renveno.roboticbell.R;

import java.io.File;
import java.util.Arrays;

public class MP3_Play extends AsyncTask<String, String, String> {
    /**
     * Static, so the UI-thread cancel paths reach the same player as the worker; play() replaces
     * it for every file.
     */
    public static MediaPlayer mediaPlayer;
    Context cntx;
    private ImageView coreOrb;
    private View pulseRing;
    private TextView statusText, progressText, filenameText;
    private Button cancelButton;
    private RotateAnimation rotateAnimation;
    Dialog vikiDialog;
    /**
     * mRepeat is how many times each file is played; playbackCount counts finished plays of the
     * current file and is reset per file.
     */
    int mRepeat = 0, playbackCount = 0;
    boolean mdeleteAIFileAfterPlayback = false;

    // Constructor
    public MP3_Play(Context theContext, int repeat, boolean ...deleteAfterPlayback) {
        cntx = theContext;
        mRepeat = repeat;
        // The optional flag defaults to false when omitted; values after the first are ignored.
        if (deleteAfterPlayback.length>0){
            mdeleteAIFileAfterPlayback = deleteAfterPlayback[0];
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Stopped for the whole playback and started again only in onPostExecute or onCancelled.
        MainActivity.secondTimer.cancel();
        try {
            // Initialize Viki dialog
            setupVikiDialog();
        }catch (Exception e) {
            // If the dialog fails to build, its view fields may stay null; onProgressUpdate
            // catches the resulting errors.
            Log.e("preexex",e.getMessage());
        }
    }

    private void setupVikiDialog() {
        vikiDialog = new Dialog(cntx);
        vikiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        vikiDialog.setContentView(R.layout.dialog_viki_player);
        vikiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key cannot close the dialog, so the cancel button and the completion callbacks
        // are the only ways it is dismissed.
        vikiDialog.setCancelable(false);

        // Initialize views
        coreOrb = vikiDialog.findViewById(R.id.coreOrb);
        pulseRing = vikiDialog.findViewById(R.id.pulseRing);
        statusText = vikiDialog.findViewById(R.id.statusText);
        progressText = vikiDialog.findViewById(R.id.progressText);
        filenameText = vikiDialog.findViewById(R.id.filenameText);
        cancelButton = vikiDialog.findViewById(R.id.cancelButton);

        // Setup animations
        setupAnimations();

        // Setup cancel button
        cancelButton.setOnClickListener(v -> {
            try {
                if(mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }catch (Exception e) {
                Log.d("PlayCancel",e.getMessage());
            }
            // Cleared so that onCancelled does not stop the released player.
            mediaPlayer = null;
            vikiDialog.dismiss();
            // cancel(true) interrupts the worker's Thread.sleep, which breaks the polling loop,
            // and makes isCancelled() stop the folder loop before the next file.
            cancel(true);
        });

        vikiDialog.show();
    }

    private void setupAnimations() {
        // Core orb rotation
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        coreOrb.startAnimation(rotateAnimation);

        // Pulse ring animation
        pulseRing.animate().alpha(0.3f).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Re-posts itself as its own end action, toggling the target: after fading to 0.3
                // the alpha is below 0.5, so it goes to 1; from 1 it goes back to 0.3, each step
                // taking one second.
                pulseRing.animate().alpha(pulseRing.getAlpha() > 0.5f ? 0.3f : 1f).setDuration(1000).withEndAction(this).start();
            }
        }).start();
    }

    @Override
    protected String doInBackground(String... params) {
        Global.InternalAmp_ON();
        Global.ExternalAmp_ON();
        String theMP3File = params[0];

        File mp3File = new File(theMP3File);

        if (mp3File.isDirectory()) {
            File[] mp3Files = mp3File.listFiles();
            // listFiles returns null if the folder cannot be read. Sorting is numeric, so "2.mp3"
            // comes before "10.mp3", and names without leading digits sort last.
            Arrays.sort(mp3Files, (f1, f2) -> {
                int n1 = extractLeadingNumber(f1.getName());
                int n2 = extractLeadingNumber(f2.getName());
                return Integer.compare(n1, n2);
            });

            for (File curfile : mp3Files) {
                if (isCancelled()) {
                    break;
                }
                // Only names ending in lowercase ".mp3" or ".wav" are played, so "A.MP3" is
                // skipped.
                if (curfile.getName().endsWith(".mp3") || curfile.getName().endsWith(".wav")) {
                    play(curfile.getAbsolutePath());
                }
            }
        } else {
            // A single path is played without any extension check.
            play(theMP3File);
        }

        Global.BothAmplifiers_Set(false);
        return "";
    }

    private int extractLeadingNumber(String name) {
        // The whole name is replaced by its leading digits, e.g. "07_bell.mp3" gives "07" and so
        // 7; with no leading digits the name is left as is and parseInt fails.
        String number = name.replaceFirst("^([0-9]+).*", "$1");
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            // Also reached when the digits overflow an int, putting such files last.
            return Integer.MAX_VALUE;
        }
    }

    private String play(String filename) {
        String ret = "";
        // Each file gets a fresh player and a fresh count, and the dialog starts at 0s / 0s.
        playbackCount = 0;
        mediaPlayer = new MediaPlayer();
        publishProgress("PLAYING", new File(filename).getName(), "0", "0");

        try {
            try {
                // Set the audio stream type
                Uri uri = Uri.parse(filename);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(cntx, uri);
                // prepare() is synchronous and blocks the worker until the file is ready; any
                // failure here skips straight to the release in the outer catch.
                mediaPlayer.prepare();
                mediaPlayer.start();

                while (true) {
                    Global.BusyOnMP3Playing = true;
                    // A finished play counts once. With mRepeat 2, the first stop gives 1 and
                    // restarts, and the second gives 2 and ends; mRepeat 0 or 1 plays once.
                    if (!mediaPlayer.isPlaying()) {
                        playbackCount = playbackCount + 1;

                        // Repeat exhausted, end loop
                        if (playbackCount >= mRepeat) {
                            Global.BusyOnMP3Playing = false;
                            mediaPlayer.release();
                            // String.replace swaps every ".mp3" in the path, not only the
                            // extension. The delete result is not checked.
                            if (mdeleteAIFileAfterPlayback && filename.endsWith(".mp3") &&
                                new File(filename.replace(".mp3",".ai")).exists()){
                                new File(filename).delete();
                            }
                            break;
                        } else {
                            mediaPlayer.start();
                        }
                    }

                    try {
                        Thread.sleep(1000);
                        // Integer division gives whole seconds, e.g. 61500 ms shows as 61.
                        int currentPos = mediaPlayer.getCurrentPosition() / 1000;
                        int duration = mediaPlayer.getDuration() / 1000;
                        publishProgress("PROCESSING", new File(filename).getName(),
                                String.valueOf(currentPos), String.valueOf(duration));
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts this sleep.
                        break;
                    } catch (Exception e) {
                        Log.d("MP3Playing", e.getMessage());
                    }

                    // Set again on every poll for as long as the file plays.
                    Global.BothAmplifiers_Set(true);
                }
            } catch (Exception exception) {
                // A player that failed to open or prepare is freed before the next file.
                if (mediaPlayer != null) mediaPlayer.release();
                ret = exception.getMessage();
                Log.d("MP3Play", ret);
            }
        } catch (Throwable ignored) {
            // Any failure while reporting the error is ignored
        }
        // Cleared on every exit path, including failure and interruption.
        Global.BusyOnMP3Playing = false;

        return ret;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        try {
            // Each publishProgress call here passes four values: status, file name, position and
            // duration.
            if (values.length >= 4) {
                statusText.setText(values[0]);
                filenameText.setText(values[1]);
                progressText.setText(values[2] + "s / " + values[3] + "s");
            }
        } catch (Exception e) {
            Log.e("ProgressUpdate", e.getMessage());
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // AsyncTask runs this on the UI thread after doInBackground returns. A player left
            // running when the loop broke on an interrupt is stopped here; the cancel button nulls
            // it first.
            MainActivity.secondTimer.start();
            if(mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            Toast.makeText(cntx, "Playback cancelled", Toast.LENGTH_SHORT).show();
            if(vikiDialog != null && vikiDialog.isShowing()) {
                vikiDialog.dismiss();
            }
            Global.BothAmplifiers_Set(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Runs only on normal completion; play() has already released each player.
            MainActivity.secondTimer.start();
            if(vikiDialog != null && vikiDialog.isShowing()) {
                vikiDialog.dismiss();
            }
            Global.BothAmplifiers_Set(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
