/*
 * Plays one audio path, or a list of playlist items, on the AsyncTask background thread while a
 * themed dialog shows the status, file name and elapsed/total seconds, with a cancel button. Each
 * item's path may be a single file or a folder whose .mp3 and .wav files are played in order of
 * their leading number, and each file is repeated repeatCount times. A one-second polling loop
 * keeps BoardSerialHelper's amp flag and speaker zone set during playback, and each item may add
 * looping background music. onPreExecute pauses BoardSerialHelper and stops
 * MainActivity.secondTimer; onPostExecute and onCancelled undo both and turn the amp off. The
 * with* setters change fields that runPlaylist reads, so they take effect only when called before
 * execute.
 */
package app.audio;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renveno.roboticbell.BoardSerialHelper;
import com.renveno.roboticbell.MainActivity;
import com.renveno.roboticbell.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.announce.MeghavaniHandoff;

public class PlaybackTask extends AsyncTask<String, String, String> {


    /**
     * Static, so every PlaybackTask shares these two references, and a newer task's player
     * replaces the one an older task had stored.
     */
    public static MediaPlayer mainPlayer;
    public static MediaPlayer backgroundPlayer;
    Context context;
    Dialog progressDialog;

    private String backgroundMusicPath = null;

    /**
     * Times each file plays: playFile counts finished plays in playCount and stops once playCount
     * reaches this, so 0 and 1 both mean one play and 3 means three.
     */
    int repeatCount = 0;
    int playCount = 0;
    boolean deleteAfterPlay = false;
    /**
     * Volatile because cancelPlayback sets it on the UI thread while the playback loops read it on
     * the background thread.
     */
    private volatile boolean stopRequested = false;
    /**
     * One of "A", "B" or "AB" once normalized; it is passed to BoardSerialHelper's zone calls.
     */
    private String voiceMode = "AB";
    private boolean soundEffectsEnabled = false;
    private String sourceLabel = "";
    private List<PlaylistItem> playlist = null;

    // Themed progress popup widgets
    private ImageView orbView;
    private View pulseView;
    private TextView statusText;
    private TextView progressText;
    private TextView filenameText;
    private Button cancelButton;
    private android.view.animation.RotateAnimation orbRotation;


    /**
     * The varargs flag lets callers leave out the delete option; only its first element is read,
     * and deleteAfterPlay stays false when it is absent.
     */
    public PlaybackTask(Context c, int repeatCount, String bgMusicPath, boolean... delete) {
        this.context = c;
        this.repeatCount = repeatCount;
        this.backgroundMusicPath = bgMusicPath;
        if (delete.length>0)
            this.deleteAfterPlay = delete[0];
    }


    /**
     * Reads the leading integer in a filename (Integer.MAX_VALUE if there is none)
     * so audio segments sort in numeric order (1.*, 2.*, 10.*) instead of lexicographic.
     */
    private int parseLeadingInt(String name) {
        // For "10.chime.mp3" the capture gives "10". A name with no leading digits does not match,
        // so the whole name is returned, parseInt throws, and the file sorts last. Digit runs too
        // large for an int also end up as MAX_VALUE.
        String digits = name.replaceFirst("^([0-9]+).*", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private int compareByLeadingNumber(File a, File b) {
        // Arrays.sort on objects is stable, so files with the same leading number keep the order
        // listFiles returned.
        return Integer.compare(parseLeadingInt(a.getName()), parseLeadingInt(b.getName()));
    }

    /**
     * Runs on the UI thread from the dialog's button. stopRequested is set first so the file and
     * folder loops exit, and cancel(true) interrupts the background thread's sleep and makes
     * AsyncTask call onCancelled instead of onPostExecute.
     */
    private void cancelPlayback(View v) {
        stopRequested = true;
        try {
            if (mainPlayer != null) {
                if (mainPlayer.isPlaying()) mainPlayer.stop();
                mainPlayer.release();
            }
        } catch (Exception e) {
            Log.d("PlayCancel", String.valueOf(e.getMessage()));
        } finally {
            // Cleared even when stop or release throws, so onCancelled does not release the same
            // player a second time.
            mainPlayer = null;
        }
        progressDialog.dismiss();
        this.cancel(true);
    }

    /**
     * Normalizes a speaker assignment value to "A", "B" or "AB" (the default).
     */
    private static String normalizeMode(String value) {
        if (value == null) return "AB";
        // Trimming and upper-casing mean " b " gives "B", while "C" or "" falls through to "AB".
        String v = value.trim().toUpperCase();
        if (v.equals("A") || v.equals("B") || v.equals("AB")) {
            return v;
        }
        return "AB";
    }

    /**
     * Returns "" when the file played, or the exception's message when opening, preparing or
     * playing failed. playCount is reset here so the repeat count applies to each file on its own.
     */
    private String playFile(String path) {
        String playResult = "";
        playCount = 0;
        mainPlayer = new MediaPlayer();

        // Progress values are always sent as status, file name, position in seconds and duration
        // in seconds; updateProgress ignores calls with fewer than four.
        publishProgress("INITIALIZING...", new File(path).getName(), "0", "0");

        try {
            try {
                Uri myUri = Uri.parse(path);
                mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mainPlayer.reset();
                mainPlayer.setDataSource(context, myUri);
                // prepare() is synchronous, so this thread blocks until the file is ready to
                // start.
                mainPlayer.prepare();
                mainPlayer.start();

                if (soundEffectsEnabled) {
                    // The handoff receives the file only after playback has started.
                    MeghavaniHandoff.getInstance().handOver(context, new File(path));
                }

                String filename = new File(path).getName();

                // Polls once a second until stop is requested, the task is cancelled, or the last
                // repeat has finished.
                while (true) {
                    if (stopRequested || isCancelled()) {
                        // The loop exits here without releasing mainPlayer; cancelPlayback and
                        // onCancelled release it.
                        BoardSerialHelper.ampEnabled = false;
                        break;
                    }
                    BoardSerialHelper.ampEnabled = true;
                    // A player that is no longer playing has finished one pass, which is counted
                    // before deciding whether to replay.
                    if (!mainPlayer.isPlaying()) { //check if mediaPlayer end the playing.
                        playCount++;
                        if (playCount >= repeatCount) { //check if playCount is max.
                            BoardSerialHelper.ampEnabled = false;
                            mainPlayer.release();
                            break;
                        } else {
                            // A MediaPlayer that has completed restarts from the beginning when
                            // start() is called again.
                            mainPlayer.start();
                        }
                    }
                    try {
                        // The one-second sleep sets the progress rate; cancel(true) interrupts it
                        // and the InterruptedException ends the loop.
                        Thread.sleep(1000);
                        if (mainPlayer != null && mainPlayer.isPlaying()) {
                            // Positions are truncated to whole seconds: 83500 ms gives 83.
                            int pos = mainPlayer.getCurrentPosition() / 1000;
                            int dur = mainPlayer.getDuration() / 1000;
                            publishProgress("PLAYING", filename, String.valueOf(pos), String.valueOf(dur));
                        }
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                        Log.d("MP3Playing", String.valueOf(e.getMessage()));
                    }
                    // The zone is sent again on every pass with the current voiceMode.
                    BoardSerialHelper.setZoneSync(voiceMode);

                }

                if (deleteAfterPlay && path.endsWith(".mp3")) {
                    // replace changes every ".mp3" in the path. Only an .mp3 is checked, since
                    // for any other path the check would find the audio file itself.
                    File aiFile = new File(path.replace(".mp3", ".ai"));
                    // For "/audio/news.mp3" the companion checked is "/audio/news.ai"; without it
                    // the .mp3 is kept.
                    if (aiFile.exists())
                        new File(path).delete();
                }


            } catch (Exception e) {
                playResult = e.getMessage();
                // A player that failed to open or prepare is freed before the next file.
                if (mainPlayer != null) mainPlayer.release();
                Log.d("MP3Play",e.getMessage());
            }
        } catch (Throwable t) {
            // failures while reporting an error are swallowed as well
        } finally {
            // Runs on every exit path, so the amp flag is false once playFile returns, even after
            // an error.
            BoardSerialHelper.ampEnabled = false;
        }

        return playResult;

    }

    /**
     * A folder's files are played one by one and their results are dropped, so a folder always
     * returns ""; a single file returns playFile's result.
     */
    private String playPath(String path) {
        String playResult = "";
        File selected = new File(path);
        if (selected.isDirectory()) {
            // listFiles returns null when the path cannot be listed, and then nothing is played.
            File[] files = selected.listFiles();
            if (files != null) {
                Arrays.sort(files, (x, y) -> compareByLeadingNumber(x, y));

                for (File file : files) {
                    // Checked before each file, so a cancel stops the folder between files rather
                    // than after it.
                    if (stopRequested || isCancelled()) {
                        break;
                    }

                    // Only .mp3 and .wav are played; companion .txt and .ai files in the same
                    // folder are skipped.
                    if (file.getName().endsWith(".mp3") || file.getName().endsWith(".wav")) {
                        playFile(file.getAbsolutePath());

                        try {
                            // A .wav with a same-named .txt beside it gets that .txt's folder
                            // logged after playing; LogUploadWorker uploads the folder's .txt files.
                            File f = new File(file.getAbsolutePath().replace(".wav", ".txt"));
                            if (file.getName().endsWith(".wav") && f.exists()) {
                                MainActivity.appendLog(context, f.getParent());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else {
            // A non-folder path is passed on whatever its extension; a file the player cannot open
            // ends with the error message.
            playResult = playFile(path);
        }
        return playResult;
    }

    private void startOrbAnimation() {
        // One full turn every 4 seconds around the orb's centre, repeated without end.
        orbRotation = new android.view.animation.RotateAnimation(0, 360,
                android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        orbRotation.setInterpolator(new android.view.animation.LinearInterpolator());
        orbRotation.setDuration(4000);
        orbRotation.setRepeatCount(android.view.animation.Animation.INFINITE);
        orbView.startAnimation(orbRotation);

        // gentle pulse on the halo ring
        pulseView.animate().alpha(0.2f).scaleX(1.10f).scaleY(1.10f).setDuration(1500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The ring's alpha tells which state it reached: above 0.5 means bright,
                        // so the next step dims and enlarges it. withEndAction(this) chains the
                        // runnable onto itself, so the pulse keeps alternating every 1.5 seconds.
                        boolean dim = pulseView.getAlpha() > 0.5f;
                        pulseView.animate().alpha(dim ? 0.2f : 0.8f).scaleX(dim ? 1.10f : 1.0f).scaleY(dim ? 1.10f : 1.0f)
                                .setDuration(1500).withEndAction(this).start();
                    }
                }).start();
    }

    private void startBackgroundMusic() {
        // An item without background music plays with no background player.
        if (backgroundMusicPath == null || backgroundMusicPath.isEmpty()) {
            return;
        }
        try {
            backgroundPlayer = new MediaPlayer();
            backgroundPlayer.setDataSource(context, Uri.parse(backgroundMusicPath));
            backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            backgroundPlayer.setLooping(true);
            // Runs at 20% volume on both channels, looping for the whole item, beneath the main
            // player.
            backgroundPlayer.setVolume(0.20f, 0.20f);
            backgroundPlayer.prepare();
            backgroundPlayer.start();
        } catch (Exception e) {
            // A failure here is logged and the item still plays without background music.
            Log.e("BG_Music", "Failed to play background music: " + e.getMessage());
        }
    }

    private void showProgressDialog() {
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_viki_player);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable, so back or an outside touch cannot close it; only the cancel button ends
        // playback from the dialog.
        progressDialog.setCancelable(false);

        orbView = progressDialog.findViewById(R.id.coreOrb);
        pulseView = progressDialog.findViewById(R.id.pulseRing);
        statusText = progressDialog.findViewById(R.id.statusText);
        progressText = progressDialog.findViewById(R.id.progressText);
        filenameText = progressDialog.findViewById(R.id.filenameText);
        cancelButton = progressDialog.findViewById(R.id.cancelButton);

        startOrbAnimation();

        cancelButton.setOnClickListener(v -> cancelPlayback(v));

        progressDialog.show();
    }

    private void stopBackgroundMusic() {
        if (backgroundPlayer != null) {
            try {
                if (backgroundPlayer.isPlaying()) {
                    backgroundPlayer.stop();
                }
                backgroundPlayer.release();
                // The reference is cleared only after a successful release; a failing release
                // leaves it set.
                backgroundPlayer = null;
            } catch (Exception e) {
                Log.e("BG_Music", "Error releasing bgPlayer");
            }
        }
    }

    @Override
    protected String doInBackground(String... paths) {
        return runPlaylist(paths);
    }

    protected String runPlaylist(String... paths) {
        // Without a playlist, a single item is built from the first execute argument, the current
        // voiceMode and the constructor's background path, so execute needs at least one path.
        List<PlaylistItem> items = playlist;
        if (items == null || items.isEmpty()) {
            items = Collections.singletonList(new PlaylistItem(paths[0], voiceMode, backgroundMusicPath));
        }
        String result = "";
        String currentMode = normalizeMode(items.get(0).mode);
        voiceMode = currentMode;
        // The first item's zone is set before anything plays; later items switch zones with
        // setZoneWithDelay only when their mode differs from the current one.
        BoardSerialHelper.setZoneAsync(currentMode);
        boolean firstSegment = true;
        if (soundEffectsEnabled) {
            MeghavaniHandoff.getInstance().begin(context, sourceLabel);
        }
        for (PlaylistItem item : items) {
            if (stopRequested || isCancelled()) {
                break;
            }
            String nextMode = normalizeMode(item.mode);
            if (!firstSegment && !nextMode.equals(currentMode)) {
                BoardSerialHelper.setZoneWithDelay(nextMode);
                currentMode = nextMode;
            }
            voiceMode = currentMode;
            // Each item's own background music replaces the constructor's path; null becomes "",
            // which plays none.
            backgroundMusicPath = item.backgroundMusic != null ? item.backgroundMusic : "";
            if (!backgroundMusicPath.isEmpty()) {
                startBackgroundMusic();
            }
            // Only the last item's result is kept and returned to onPostExecute.
            result = playPath(item.path);
            // Stopped after every item so each one starts with its own background track, or with
            // none.
            stopBackgroundMusic();
            firstSegment = false;
        }
        // The amp is switched off once after all items, including when the loop stopped early.
        BoardSerialHelper.setAmpStateAsync(false);
        if (soundEffectsEnabled) {
            MeghavaniHandoff.getInstance().end(context);
        }
        return result;
    }

    /**
     * Runs on the UI thread after a normal finish: it unpauses BoardSerialHelper, restarts the
     * timer that onPreExecute stopped, closes the dialog and turns the amp off.
     */
    protected void finishPlayback(String result) {
        super.onPostExecute(result);
        BoardSerialHelper.paused = false;

        try {
            MainActivity.secondTimer.start();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            BoardSerialHelper.setAmpStateAsync(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For values "PLAYING", "talk.mp3", "12", "95" the dialog shows "12s / 95s", and the orb
     * briefly grows to 1.15 and shrinks back as each update arrives.
     */
    protected void updateProgress(String... values) {
        try {
            if (values.length >= 4) {
                statusText.setText(values[0]);
                filenameText.setText(values[1]);
                progressText.setText(values[2] + "s / " + values[3] + "s");

                orbView.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                orbView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                            }
                        }).start();
            }
        } catch (Exception e) {
            // Exceptions, such as a dialog that failed to build, are logged so a progress update
            // never stops playback.
            Log.e("ProgressUpdate", e.getMessage());
        }
    }

    /**
     * Enables or disables the playback handoff and sets the label passed to it.
     */
    public PlaybackTask withSoundEffects(boolean enabled, String label) {
        this.soundEffectsEnabled = enabled;
        this.sourceLabel = label == null ? "" : label;
        return this;
    }

    /**
     * The list is stored as given, not copied, and is read when runPlaylist starts.
     */
    public PlaybackTask withPlaylist(List<PlaylistItem> playlistItems) {
        this.playlist = playlistItems;
        return this;
    }

    /**
     * Runs on the UI thread after cancel(); it releases both players, so a cancel that does not
     * come from the dialog button also stops the sound.
     */
    @Override
    protected void onCancelled() {

        BoardSerialHelper.paused = false;
        stopBackgroundMusic();
        super.onCancelled();

        try {
            if (mainPlayer != null) {
                if (mainPlayer.isPlaying()) mainPlayer.stop();
                mainPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mainPlayer = null;
        }

        try {
            MainActivity.secondTimer.start();
            // Toast.makeText needs a Context that can show UI.
            Toast.makeText(context, "Playback cancelled", Toast.LENGTH_SHORT).show();

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BoardSerialHelper.setAmpStateAsync(false);
    }

    @Override
    protected void onPostExecute(String result) {
        finishPlayback(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Pauses BoardSerialHelper and stops MainActivity.secondTimer for the length of playback;
        // finishPlayback and onCancelled restore both.
        BoardSerialHelper.paused = true;
        MainActivity.secondTimer.cancel();
        try {
            // If the dialog cannot be shown, the failure is logged and playback still runs without
            // it.
            showProgressDialog();
        } catch (Exception e) {
            Log.e("preexex", e.getMessage());
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    /**
     * One playlist entry: path may be a file or a folder, mode is normalized when played, and a
     * null backgroundMusic means none.
     */
    public static class PlaylistItem {
        public String path;
        public String mode;
        public String backgroundMusic;

        public PlaylistItem(String path, String mode, String backgroundMusic) {
            this.path = path;
            this.mode = mode;
            this.backgroundMusic = backgroundMusic;
        }
    }

    public PlaybackTask withMode(String mode) {
        // Null or blank input keeps the current mode. Other values are trimmed and upper-cased but
        // not checked here; runPlaylist normalizes them, so "x" ends up as "AB".
        if (mode != null && !mode.trim().isEmpty()) {
            this.voiceMode = mode.trim().toUpperCase();
        }
        return this;
    }
}
