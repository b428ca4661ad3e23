package com.renveno.roboticbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Meghavani app's answer through the "caller" PendingIntent that
 * MeghavaniHandoff hands it: extras "ok" (boolean) and "current_state" (String).
 */
public class MeghavaniResultReceiver extends BroadcastReceiver {

    public interface ResultListener {
        void onResult(boolean ok, String currentState);
    }

    private static ResultListener listener;

    /** A null listener clears the one set before. */
    public static void setListener(ResultListener resultListener) {
        listener = resultListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ResultListener current = listener;
        if (current != null) {
            current.onResult(intent.getBooleanExtra("ok", false),
                    intent.getStringExtra("current_state"));
        }
    }
}
