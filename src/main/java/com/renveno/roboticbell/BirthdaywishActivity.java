/*
 * Full-screen screen that announces today's birthdays from BoardSerialHelper.todaysBirthdays by
 * text-to-speech over quiet looping music. The amp is turned on when the screen is created and off
 * when it is destroyed. Once the TTS engine initialises, checkBirthdaysAndStart either finishes
 * with a toast (null or empty list) or starts the music and the first utterance. Each completed
 * utterance makes SpeechCompletionListener call speakNext on the main thread, which advances
 * messageIndex from the intro through one entry per birthday to the outro, then calls stopAll.
 * stopAll shuts down speech and music and finishes the screen; it is reached from the close
 * button, a TTS error, the end of the sequence and onDestroy.
 */
package com.renveno.roboticbell;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

import app.announce.Birthday;

public class BirthdaywishActivity extends AppCompatActivity {

    /**
     * Starting value of messageIndex, which speakNext treats as the intro step; one increment then
     * reaches 0, the first student.
     */
    private static final int MESSAGE_INDEX_INTRO = -1;

    /**
     * Each student's closing wish is drawn at random from this pool, so two students can get the
     * same line.
     */
    private final String[] messages = {
            "May your curiosity grow and your dreams take flight this year.",
            "Wishing you sunshine, smiles, and success in everything you do.",
            "Keep shining bright and making your teachers and parents proud.",
            "May this year bring you new adventures and wonderful memories.",
            "You are a star! Continue to work hard and dream big.",
            "Wishing you a day filled with laughter and a year filled with joy."
    };

    private TextToSpeech tts;
    private MediaPlayer bgmPlayer;

    private TextView statusText;
    private TextView namesText;

    /**
     * Step in the sequence: -1 is the intro, 0 to n-1 are the n birthdays, n is the outro, and any
     * higher value ends it.
     */
    private int messageIndex = MESSAGE_INDEX_INTRO;
    /**
     * Set only after a successful TTS init and cleared by stopAll; speakNext does nothing while it
     * is false.
     */
    private boolean ttsReady = false;


    // ======================================================
    // ================= LIFECYCLE ===========================
    // ======================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_birthdaywish);

        statusText = findViewById(R.id.txtStatus);
        namesText = findViewById(R.id.txtNames);

        findViewById(R.id.btnClose)
                .setOnClickListener(this::onCloseClicked);

        // Initialisation is asynchronous; start-up continues in onTtsInit.
        tts = new TextToSpeech(this, this::onTtsInit);

        // The amp goes on here and off in onDestroy, whether or not any birthday is announced.
        BoardSerialHelper.setAmpStateAsync(true);
    }

    @Override
    protected void onDestroy() {
        stopAll();
        BoardSerialHelper.setAmpStateAsync(false);
        super.onDestroy();
    }

    // ======================================================
    // ================= BGM =================================
    // ======================================================

    private void startBgm() {
        try {
            bgmPlayer = new MediaPlayer();

            // A custom file in the app's private files directory takes precedence over the bundled
            // track.
            File customFile = new File(getFilesDir(), "custom_birthday_bgm.mp3");

            if (customFile.exists()) {
                bgmPlayer.setDataSource(customFile.getAbsolutePath());
                bgmPlayer.prepare();
            } else {
                // The unused player is released before create builds a new one from the raw
                // resource; create returns null on failure, which the check below covers.
                bgmPlayer.release();
                bgmPlayer = MediaPlayer.create(this, R.raw.birthday_bgm);
            }

            if (bgmPlayer != null) {
                bgmPlayer.setLooping(true);
                // Volume 0.1 on both channels keeps the music well under the speech.
                bgmPlayer.setVolume(0.1f, 0.1f);
                bgmPlayer.start();
            }

        } catch (Exception e) {
            // A failure here only loses the music, because checkBirthdaysAndStart calls speakNext
            // afterwards anyway.
            e.printStackTrace();
        }
    }

    // ======================================================
    // ================= STOP EVERYTHING ======================
    // ======================================================

    final void stopAll() {

        // Clearing tts and ttsReady makes any later speakNext call, such as one from a completion
        // callback already posted, return early.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
            ttsReady = false;
        }

        if (bgmPlayer != null) {
            try {
                if (bgmPlayer.isPlaying()) {
                    bgmPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released in finally, so the player is freed even if stop throws.
                bgmPlayer.release();
                bgmPlayer = null;
            }
        }

        // The guard stops a second finish call when stopAll runs from onDestroy or after an
        // earlier stop.
        if (!isFinishing()) finish();
    }

    // ======================================================
    // ================= TEXT LOGIC ==========================
    // ======================================================

    private String randomMessage() {
        // Math.random() is in [0, 1), so the index is 0 to 5 for six messages; for example, 0.9 ×
        // 6 = 5.4, which truncates to 5.
        return messages[(int) (Math.random() * messages.length)];
    }

    // ======================================================
    // ================= UI ACTIONS ==========================
    // ======================================================

    private void onCloseClicked(View v) {
        stopAll();
    }

    // ======================================================
    // ================= TTS ================================
    // ======================================================

    private void onTtsInit(int status) {

        // On failure ttsReady stays false, nothing is announced and the screen stays open until
        // closed.
        if (status == TextToSpeech.SUCCESS) {

            tts.setLanguage(new Locale("en", "IN"));
            tts.setSpeechRate(0.85f);   // Slower than 1.0
            tts.setPitch(1.00f);
            tts.setOnUtteranceProgressListener(
                    new SpeechCompletionListener(this)
            );

            ttsReady = true;
            checkBirthdaysAndStart();
        }
    }

    final void speakNext() {

        // Does nothing until the engine has initialised successfully, or once stopAll has shut it down.
        if (!ttsReady) return;

        String text;
        String utteranceId;

        // ===== INTRO =====
        if (messageIndex == MESSAGE_INDEX_INTRO) {

            statusText.setText("🎉 Special Announcement 🎉");
            namesText.setText("Celebrating our Students");

            text =
                    "Attention please. " +
                            "Good morning to everyone. " +
                            "Today is a very special day as we celebrate the birthdays of our beloved students.";

            utteranceId = "INTRO_ID";

        }

        // ===== STUDENT BIRTHDAY =====
        else if (messageIndex < BoardSerialHelper.todaysBirthdays.size()) {

            // With three birthdays, indexes 0, 1 and 2 land here, 3 is the outro and 4 reaches the
            // finish branch.
            Birthday birthday = BoardSerialHelper.todaysBirthdays.get(messageIndex);

            statusText.setText("🎈 Happy Birthday 🎈");
            namesText.setText(
                    birthday.getName() +
                            "\nClass " + birthday.getClassName()
            );

            String msg = randomMessage();

            text =
                    "A very Happy Birthday to " +
                            birthday.getName() +
                            ", from Class " +
                            birthday.getClassName() +
                            ". ... " +
                            msg;

            // Ids differ per student, but the listener advances on every completion regardless of
            // id.
            utteranceId = "STUDENT_" + messageIndex;

        }

        // ===== OUTRO =====
        else if (messageIndex == BoardSerialHelper.todaysBirthdays.size()) {

            statusText.setText("💐 Best Wishes 💐");
            namesText.setText("From Principal & Staff");

            text =
                    "We wish you all a fantastic year ahead. " +
                            "May God bless you. " +
                            "Have a wonderful day!";

            utteranceId = "OUTRO_ID";

        }

        // ===== FINISH =====
        else {
            stopAll();
            return;
        }

        // QUEUE_FLUSH drops anything still queued, so each utterance replaces any that is pending.
        speak(text, utteranceId);

        // Incremented after speaking, so this utterance's completion callback moves on to the next
        // step.
        messageIndex++;
    }

    private void speak(String text, String id) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
    }

    // ======================================================
    // ================= START ===============================
    // ======================================================

    private void checkBirthdaysAndStart() {
        List<Birthday> birthdays = BoardSerialHelper.todaysBirthdays;
        // Checked before the music starts, so a day with no birthdays closes the screen without
        // sound.
        if (birthdays == null ||
                birthdays.isEmpty()) {

            Toast.makeText(this,
                    "No birthdays today!",
                    Toast.LENGTH_SHORT).show();

            finish();
            return;
        }

        startBgm();
        speakNext();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
