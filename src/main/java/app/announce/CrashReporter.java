package app.announce;

import android.content.Context;
import android.util.Log;

import com.renveno.roboticbell.MainActivity;

/**
 * Writes an uncaught exception to the activity log (Settings > View Log) and then hands it on to
 * the handler that was the default before, so the process still ends as it would have.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashReporter(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // MainActivity sets a new reporter on every onCreate; chaining them would log a crash
        // once per reporter.
        previous = (current instanceof CrashReporter) ? ((CrashReporter) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StackTraceElement[] trace = ex.getStackTrace();
            MainActivity.appendLog(context, "CRASH in " + thread.getName() + ": " + ex
                    + (trace.length > 0 ? " at " + trace[0] : ""));
        } catch (Throwable t) {
            Log.e("CrashReporter", "Failed to log crash", t);
        }
        if (previous != null) previous.uncaughtException(thread, ex);
    }
}
