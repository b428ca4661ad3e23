/*
 * Ignores the start and completion of utterances and prints the utterance id to standard error
 * only when one fails.
 */
package com.renveno.roboticbell;

import android.speech.tts.UtteranceProgressListener;

class LoggingUtteranceListener extends UtteranceProgressListener {

    @Override
    public void onStart(String utteranceId) {}

    @Override
    public void onDone(String utteranceId) {}

    @Override
    public void onError(String utteranceId) {
        System.err.println("TTS Error on " + utteranceId);
    }
}
