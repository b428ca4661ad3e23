/*
 * Lets the user type a prompt, sends it on a background thread to Groq when
 * BoardSerialHelper.defaultLlmModel is "Groq" and otherwise to Gemini, shows the reply, and reads
 * it aloud with TextToSpeech. A prompt and a reply passed in as intent extras are shown unchanged.
 * The binding and the speech engine are created in onCreate and the engine is shut down in
 * onDestroy, so both click handlers depend on onCreate having run first.
 */
package com.renveno.roboticbell;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renveno.roboticbell.databinding.ActivityGeminiTtsactivityBinding;

/**
 * Sends a prompt to the AI provider chosen in Settings (Gemini or Groq, with the saved key),
 * shows the reply and speaks it. A schedule row's AI dot opens it with the row's prompt and
 * reply.
 */
public class AIActivity extends AppCompatActivity {

    private ActivityGeminiTtsactivityBinding binding;
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGeminiTtsactivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String prompt = getIntent().getStringExtra("extra_prompt");
        String response = getIntent().getStringExtra("extra_ai_response");
        if (prompt != null) binding.promptInput.setText(prompt);
        if (response != null) binding.responseText.setText(response);
        binding.progressBar.setVisibility(View.GONE);

        // The init callback ignores its status, so nothing here waits for the engine to be ready.
        tts = new TextToSpeech(this, status -> {});

        binding.sendButton.setOnClickListener(v -> sendPrompt());
        binding.ttsButton.setOnClickListener(v -> speakResponse());
        binding.settingsButton.setOnClickListener(v ->
                startActivity(new Intent(AIActivity.this, SettingsActivity.class)));
    }

    private void sendPrompt() {
        final String prompt = binding.promptInput.getText().toString().trim();
        if (prompt.isEmpty()) {
            Toast.makeText(this, "Please enter a prompt", Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner shows and Send stays disabled until the worker posts its result back, so a
        // second tap cannot start an overlapping request.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.sendButton.setEnabled(false);
        new Thread(() -> {
            String reply;
            try {
                if (BoardSerialHelper.defaultLlmModel.equals("Groq"))
                    reply = PaScriptGenerator.callGroqWithFallback(prompt, BoardSerialHelper.apiKey);
                else
                    reply = PaScriptGenerator.callGeminiWithFallback(AIActivity.this, prompt, BoardSerialHelper.apiKey);
            } catch (Exception e) {
                // A failure becomes text in the reply box instead of a crash. For example, an
                // exception whose message is "timeout" shows "Error: timeout".
                reply = "Error: " + e.getMessage();
            }
            // A lambda can only capture effectively final locals, and reply is assigned in two
            // branches, so it is copied first.
            final String shown = reply;
            // Views may only be changed on the main thread, so the result and the re-enabled
            // button are posted there.
            runOnUiThread(() -> {
                binding.progressBar.setVisibility(View.GONE);
                binding.sendButton.setEnabled(true);
                binding.responseText.setText(shown);
                // Scrolls back to the top so a long reply starts at its first line, not where an
                // earlier reply left the view.
                binding.scrollView.scrollTo(0, 0);
            });
        }, "ai-request").start();
    }

    /**
     * Speaks the reply paragraph by paragraph (one utterance has a length limit); a second tap
     * while speaking stops it.
     */
    private void speakResponse() {
        // This check comes first, so a tap during playback only stops speech and queues nothing
        // new.
        if (tts.isSpeaking()) {
            tts.stop();
            return;
        }
        String text = binding.responseText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Nothing to speak yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // Splitting on runs of newlines drops blank lines. For example, "A\n\nB" gives two
        // utterances, "A" and "B".
        String[] paragraphs = text.split("\\n+");
        for (int i = 0; i < paragraphs.length; i++) {
            // The first utterance flushes anything still queued from an earlier tap, and the rest
            // queue behind it. Each gets its own id: ai_reply_0, ai_reply_1, and so on.
            tts.speak(paragraphs[i], i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, "ai_reply_" + i);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the engine's resources; the engine must not be used after this.
        tts.shutdown();
        super.onDestroy();
    }
}
