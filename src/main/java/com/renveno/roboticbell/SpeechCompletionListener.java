/*
 * Drives BirthdaywishActivity's announcement chain: each finished utterance posts speakNext to the
 * main thread, and a TTS error ends the session through stopAll.
 */
package com.renveno.roboticbell;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;

class SpeechCompletionListener extends UtteranceProgressListener {

    final BirthdaywishActivity activity;

    SpeechCompletionListener(BirthdaywishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(String utteranceId) {

    }

    @Override
    public void onDone(String utteranceId) {

    // Run on UI thread
        new Handler(Looper.getMainLooper()).post(this::advance);

}

    private void advance() {

        activity.speakNext();
    }

    @Override
    public void onError(String utteranceId) {
        // Unlike onDone, this call is not posted to the main thread.
        activity.stopAll();
    }
}
