/*
 * Releases one count of a shared CountDownLatch whenever an utterance finishes or fails, so a
 * waiting thread can block until speech output ends either way.
 */
package com.renveno.roboticbell;

import android.speech.tts.UtteranceProgressListener;

import java.util.concurrent.CountDownLatch;

class CountDownUtteranceListener extends UtteranceProgressListener {
    final CountDownLatch latch;

    CountDownUtteranceListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onStart(String utteranceId) {}

    @Override
    public void onDone(String utteranceId) {
        latch.countDown();
    }

    @Override
    public void onError(String utteranceId) {
        latch.countDown();
    }
}
