/*
 * Lets the user type text, translate it with an ML Kit translator between two languages chosen
 * from spinners, speak either text through Android TextToSpeech, and write speech to a WAV file in
 * the public Downloads folder. onCreate binds views, fills both spinners from one language list,
 * starts the TTS engine and then wires listeners. The speak and download buttons stay disabled
 * until the engine reports a successful init. Spinner selections keep sourceLocale and
 * targetLocale in step and rebuild the translator for the selected pair. An utterance progress
 * listener re-enables the buttons on the UI thread after each utterance and reports where a saved
 * file went.
 */
package com.renveno.roboticbell;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextToSpeechActivity extends AppCompatActivity {

    /**
     * Created in initTts; speaking and saving are reached only through buttons that onTtsInit
     * enables once the engine is ready.
     */
    private TextToSpeech tts;
    private EditText inputEditText;
    private EditText translatedEditText;
    private Spinner sourceSpinner;
    private Spinner targetSpinner;
    private Button translateButton;
    private Button speakButton;
    private Button speakTranslatedButton;
    private Button downloadButton;
    private SeekBar seekBar;

    /**
     * Null until updateTranslator builds a client for a pair with different codes, and reset to
     * null whenever the pair changes.
     */
    private Translator translator;
    private Locale sourceLocale;
    private Locale targetLocale;
    /**
     * Spinner positions index directly into this list, so its order must match the adapter built
     * from it.
     */
    private List<Language> languages;

    /**
     * Created anew on each translate call and dismissed by whichever download or translation
     * callback ends that attempt.
     */
    private ProgressDialog progressDialog;

    /**
     * Set just before synthesizeToFile so that the SAVE_UTTERANCE completion toast can report
     * where the file was written.
     */
    private String lastAudioPath;
    /**
     * Becomes true only after a successful init with a supported source language, and gates the
     * source spinner's setLanguage call.
     */
    private boolean ttsReady = false;

    /**
     * Pairs a display name and TTS locale with the code given to the translator; several entries
     * share one code, for example all three English variants use "en".
     */
    private static class Language {
        private final String name;
        private final Locale locale;
        private final String code;

        public Language(String name, Locale locale, String code) {
            this.name = name;
            this.locale = locale;
            this.code = code;
        }

        public String getName() { return name; }
        public Locale getLocale() { return locale; }
        public String getCode() { return code; }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);

        // populateLanguages runs before initTts because onTtsInit applies sourceLocale, which
        // populateLanguages sets; listeners are attached last.
        bindViews();
        populateLanguages();
        initTts();
        setupListeners();
    }

    private void bindViews() {
        inputEditText = findViewById(R.id.etText);
        translatedEditText = findViewById(R.id.etTranslated);

        sourceSpinner = findViewById(R.id.spinnerSourceLang);
        targetSpinner = findViewById(R.id.spinnerTargetLang);

        translateButton = findViewById(R.id.btnTranslate);
        speakButton = findViewById(R.id.btnSpeak);
        speakTranslatedButton = findViewById(R.id.btnSpeakTranslated);
        downloadButton = findViewById(R.id.btnDownload);

        seekBar = findViewById(R.id.seekBarSpeed);

        // Speaking and saving stay off until onTtsInit confirms both the engine and the language.
        speakButton.setEnabled(false);
        speakTranslatedButton.setEnabled(false);
        downloadButton.setEnabled(false);
    }

    private void populateLanguages() {
        languages = new ArrayList<>();

        languages.add(new Language("English (US)", Locale.US, "en"));
        languages.add(new Language("English (UK)", Locale.UK, "en"));
        languages.add(new Language("English (India)", new Locale("en", "IN"), "en"));

        languages.add(new Language("Hindi (हिन्दी)", new Locale("hi", "IN"), "hi"));
        languages.add(new Language("Bengali (বাংলা)", new Locale("bn", "IN"), "bn"));
        languages.add(new Language("Telugu (తెలుగు)", new Locale("te", "IN"), "te"));
        languages.add(new Language("Marathi (मराठी)", new Locale("mr", "IN"), "mr"));
        languages.add(new Language("Tamil (தமிழ்)", new Locale("ta", "IN"), "ta"));
        languages.add(new Language("Gujarati (ગુજરાતી)", new Locale("gu", "IN"), "gu"));
        languages.add(new Language("Kannada (ಕನ್ನಡ)", new Locale("kn", "IN"), "kn"));
        languages.add(new Language("Malayalam (മലയാളം)", new Locale("ml", "IN"), "ml"));
        languages.add(new Language("Punjabi (ਪੰਜਾਬੀ)", new Locale("pa", "IN"), "pa"));
        languages.add(new Language("Odia (\u0b13\u0b21\u0b3c\u0b3f\u0b06)", new Locale("or", "IN"), "or"));
        languages.add(new Language("Urdu (اردو)", new Locale("ur", "IN"), "ur"));

        languages.add(new Language("Spanish", new Locale("es", "ES"), "es"));
        languages.add(new Language("French", Locale.FRANCE, "fr"));
        languages.add(new Language("German", Locale.GERMANY, "de"));
        languages.add(new Language("Italian", Locale.ITALY, "it"));
        languages.add(new Language("Japanese", Locale.JAPAN, "ja"));
        languages.add(new Language("Korean", Locale.KOREA, "ko"));
        languages.add(new Language("Chinese", Locale.CHINA, "zh"));
        languages.add(new Language("Arabic (العربية)", new Locale("ar"), "ar"));
        languages.add(new Language("Portuguese", new Locale("pt"), "pt"));
        languages.add(new Language("Russian", new Locale("ru"), "ru"));

        List<String> languageNames = new ArrayList<>();
        for (Language lang : languages) {
            languageNames.add(lang.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                languageNames
        );

        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );

        sourceSpinner.setAdapter(adapter);
        // Both spinners share one adapter, so a position means the same language in either.
        targetSpinner.setAdapter(adapter);

        sourceSpinner.setSelection(0);
        // Index 3 is Hindi in the list above, so the default pair is English (US) to Hindi.
        targetSpinner.setSelection(3);

        // The locales are set directly because the spinner listeners aren't attached yet when
        // these selections are made.
        sourceLocale = languages.get(0).getLocale();
        targetLocale = languages.get(3).getLocale();
    }

    private void initTts() {
        // The init callback arrives asynchronously, so the engine can't be used until onTtsInit
        // runs.
        tts = new TextToSpeech(this, this::onTtsInit);

        // Progress callbacks don't arrive on the main thread, so each one hops to the UI thread
        // before touching views.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override public void onStart(String s) {
                runOnUiThread(() -> onSpeechStart());
            }

            @Override public void onDone(String s) {
                runOnUiThread(() -> onSpeechDone(s));
            }

            @Override public void onError(String s) {
                runOnUiThread(() -> onSpeechError());
            }

            private void onSpeechStart() {
                // Blocks a second speak request while audio is playing.
                speakButton.setEnabled(false);
                speakTranslatedButton.setEnabled(false);
            }

            private void onSpeechDone(String utteranceId) {
                speakButton.setEnabled(true);
                speakTranslatedButton.setEnabled(true);
                downloadButton.setEnabled(true);

                // Only saveAudio uses this id, so the saved-path toast appears for file output and
                // not for spoken text.
                if (utteranceId.equals("SAVE_UTTERANCE")) {
                    Toast.makeText(
                            TextToSpeechActivity.this,
                            "Audio saved to: " + lastAudioPath,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }

            private void onSpeechError() {
                speakButton.setEnabled(true);
                speakTranslatedButton.setEnabled(true);
                downloadButton.setEnabled(true);
                Toast.makeText(
                        TextToSpeechActivity.this,
                        "Error occurred",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }

    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // setLanguage reports problems through its return code; missing data or an unsupported
            // language leaves ttsReady false and the buttons disabled.
            int result = tts.setLanguage(sourceLocale);

            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "Language not supported", Toast.LENGTH_SHORT).show();
                return;
            }

            ttsReady = true;
            speakButton.setEnabled(true);
            speakTranslatedButton.setEnabled(true);
            downloadButton.setEnabled(true);

        } else {
            Toast.makeText(this, "TTS initialization failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupListeners() {

        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The position indexes languages directly, since both spinners share the adapter
                // built from that list.
                sourceLocale = languages.get(position).getLocale();
                // Update TTS locale only if TTS is ready
                if (ttsReady) tts.setLanguage(sourceLocale);
                // Runs on every change so that the translator always matches the current pair.
                updateTranslator();
            }
            @Override
            public void onNothingSelected(AdapterView parent) {}
        });

        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Only the locale changes here; the engine is switched to it when speakText or
                // saveAudio next runs.
                targetLocale = languages.get(position).getLocale();
                updateTranslator();
            }
            @Override
            public void onNothingSelected(AdapterView parent) {}
        });

        translateButton.setOnClickListener(this::onTranslateClicked);
        speakButton.setOnClickListener(this::onSpeakSourceClicked);
        speakTranslatedButton.setOnClickListener(this::onSpeakTranslatedClicked);
        downloadButton.setOnClickListener(this::onDownloadClicked);
    }

    private void onTranslateClicked(View v) {
        translate();
    }

    private void onSpeakSourceClicked(View v) {
        speakText(inputEditText, sourceLocale);
    }

    private void onSpeakTranslatedClicked(View v) {
        speakText(translatedEditText, targetLocale);
    }

    private void onDownloadClicked(View v) {
        requestStoragePermission();
    }

    private void translate() {
        String text = inputEditText.getText().toString().trim();

        if (text.isEmpty()) {
            Toast.makeText(this, "Please enter text", Toast.LENGTH_SHORT).show();
            return;
        }

        // Null when both codes match, for example English (US) to English (UK), or before any
        // selection has built a client.
        if (translator == null) {
            Toast.makeText(this, "Translator not initialized", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading translation model...");
        // Being non-cancellable, the dialog stays up until one of the success or failure callbacks
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        DownloadConditions conditions =
                new DownloadConditions.Builder().build();

        // The model is checked again here, so translation starts only once it is on the device,
        // even if the download begun in updateTranslator hasn't finished.
        translator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(v -> translateAfterDownload(text, v))
                .addOnFailureListener(this::onModelDownloadFailed);
    }

    private void translateAfterDownload(String text, Void v) {
        // Reuses the dialog opened in translate, so it stays up through both the download and
        // translation steps.
        progressDialog.setMessage("Translating...");

        translator.translate(text)
                .addOnSuccessListener(this::onTranslationResult)
                .addOnFailureListener(this::onTranslateFailed);
    }

    private void onTranslationResult(String result) {
        translatedEditText.setText(result);
        translateButton.setEnabled(true);
        // Dismissing here ends the dialog on success; both failure callbacks dismiss it too.
        progressDialog.dismiss();
    }

    private void onTranslateFailed(Exception e) {
        Toast.makeText(this, "Translation failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        translateButton.setEnabled(true);
        progressDialog.dismiss();
    }

    private void onModelDownloadFailed(Exception e) {
        progressDialog.dismiss();
        Toast.makeText(this, "Failed to download model. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
        translateButton.setEnabled(true);
    }

    private void requestStoragePermission() {
        // When the permission is missing, the system prompt answers later in
        // onRequestPermissionsResult with request code 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100
            );
        } else {
            saveAudio();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the code passed in requestStoragePermission; results for other request codes
        // are ignored here.
        if (requestCode == 100) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAudio();
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void speakText(EditText editText, Locale locale) {
        String text = editText.getText().toString().trim();

        if (text.isEmpty()) {
            Toast.makeText(this, "Text is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // SeekBar progress is read as a percentage: 100 gives the normal rate 1.0, 50 gives 0.5,
        // and anything under 10 is raised to 0.1.
        float speed = seekBar.getProgress() / 100f;
        if (speed < 0.1f) speed = 0.1f;  // safety check

        tts.setSpeechRate(speed);
        // The language is set on every call because saveAudio and the source spinner can leave the
        // engine on a different locale.
        tts.setLanguage(locale);

        // QUEUE_FLUSH drops any speech still queued or playing, so a new tap replaces the current
        // utterance.
        tts.speak(
                text,
                TextToSpeech.QUEUE_FLUSH,
                null,
                "SPEAK_UTTERANCE"
        );
    }

    /**
     * The previous client is closed (and dropped) before the pair is read and a new one is built.
     */
    private void updateTranslator() {
        if (translator != null) {
            translator.close();
            translator = null;
        }

        // Positions are read from the spinners rather than the locale fields, so both codes
        // reflect the current selection.
        int sourcePos = sourceSpinner.getSelectedItemPosition();
        int targetPos = targetSpinner.getSelectedItemPosition();

        String sourceCode = languages.get(sourcePos).getCode();
        String targetCode = languages.get(targetPos).getCode();

        if (sourceCode == null || targetCode == null) {
            Toast.makeText(this, "Translation not available for selected languages", Toast.LENGTH_SHORT).show();
            return;
        }

        // The same code on both sides, for example English (India) to English (UK), leaves
        // translator null, so translate shows its not-initialized message.
        if (sourceCode.equals(targetCode)) {
            return;
        }

        translateButton.setEnabled(true);

        TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(sourceCode)
                        .setTargetLanguage(targetCode)
                        .build();

        translator = Translation.getClient(options);

        DownloadConditions conditions =
                new DownloadConditions.Builder().build();

        // Starts fetching the model in the background as soon as a pair is chosen; translate
        // requests it again before using it.
        translator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(this::onModelReady)
                .addOnFailureListener(this::onModelSetupFailed);
    }

    private void onModelReady(Void v) {
        // Only informs the user; translate doesn't wait for this callback.
        Toast.makeText(this, "Translation model ready", Toast.LENGTH_SHORT).show();
    }

    private void onModelSetupFailed(Exception e) {
        Toast.makeText(this, "Model download failed. Check internet connection.", Toast.LENGTH_LONG).show();
    }

    private void saveAudio() {
        // Translated text is preferred, and the input text is the fallback when no translation
        // exists.
        String text = translatedEditText.getText().toString().trim();
        if (text.isEmpty()) {
            text = inputEditText.getText().toString().trim();
        }
        if (text.isEmpty()) {
            Toast.makeText(this, "Please enter text", Toast.LENGTH_SHORT).show();
            return;
        }

        File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
        );
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }

        // A millisecond timestamp keeps each saved file name distinct, giving names like
        // tts_<millis>.wav.
        String fileName = "tts_" + System.currentTimeMillis() + ".wav";
        File outFile = new File(downloadsDir, fileName);
        lastAudioPath = outFile.getAbsolutePath();

        // Set language for the audio
        if (!translatedEditText.getText().toString().trim().isEmpty()) {
            // The locale choice mirrors the text choice above: target for translated text, source
            // otherwise.
            tts.setLanguage(targetLocale);
        } else {
            tts.setLanguage(sourceLocale);
        }

        // Set speed
        float speed = seekBar.getProgress() / 100f;
        if (speed < 0.1f) speed = 0.1f;
        tts.setSpeechRate(speed);

        // Synthesis runs asynchronously; ERROR here only means the request was rejected, and
        // completion is reported through SAVE_UTTERANCE in the progress listener.
        int result = tts.synthesizeToFile(text, null, outFile, "SAVE_UTTERANCE");

        if (result == TextToSpeech.ERROR) {
            Toast.makeText(this, "Error saving audio", Toast.LENGTH_SHORT).show();
        } else {
            // Disable download button once synthesizing has started
            downloadButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The engine is stopped before shutdown so that no queued speech outlives the activity;
        // the translator client is closed as well.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (translator != null) {
            translator.close();
        }
        super.onDestroy();
    }
}
