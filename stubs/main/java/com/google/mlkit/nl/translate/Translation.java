// Stand-in for com.google.mlkit:translate (not served on Maven Central). There is no model: a
// "translation" is the text marked with the target language code, "[ml] text", so a caller can see
// that it went through. As with ML Kit, models are kept per language for the whole app once
// downloaded, and translate fails until both languages' models are downloaded or after close().
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Translation {

    /** Language codes whose model is on the device. */
    public static final Set<String> downloadedModels = Collections.synchronizedSet(new HashSet<>());

    private Translation() {}

    public static Translator getClient(final TranslatorOptions options) {
        return new Translator() {
            private volatile boolean closed = false;

            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                if (closed) return Tasks.forException(new IllegalStateException("Translator is closed"));
                downloadedModels.add(options.getSourceLanguage());
                downloadedModels.add(options.getTargetLanguage());
                return Tasks.forResult(null);
            }

            @Override
            public Task<String> translate(String text) {
                if (closed) return Tasks.forException(new IllegalStateException("Translator is closed"));
                if (!downloadedModels.contains(options.getSourceLanguage())
                        || !downloadedModels.contains(options.getTargetLanguage())) {
                    return Tasks.forException(new IllegalStateException("Translation model not downloaded"));
                }
                return Tasks.forResult("[" + options.getTargetLanguage() + "] " + text);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
