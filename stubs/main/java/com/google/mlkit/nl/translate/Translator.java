// Stand-in for com.google.mlkit:translate (not served on Maven Central): the translator client
// interface, with just the members TextToSpeechActivity uses. Translation.getClient makes one.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.Closeable;

public interface Translator extends Closeable {

    /** Makes both languages' models available; completes at once in the stand-in. */
    Task<Void> downloadModelIfNeeded(DownloadConditions conditions);

    /** Fails when the translator is closed or a model was never downloaded. */
    Task<String> translate(String text);

    @Override
    void close();
}
