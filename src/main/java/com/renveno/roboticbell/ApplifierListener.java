/*
 * A started service that, on each start command, runs a countdown timer with a five-second
 * interval and shows a toast, then cancels the timer and shows a toast when destroyed. Binding is
 * not supported, and neither timer callback does anything.
 */
package com.renveno.roboticbell;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class ApplifierListener extends Service {

    /**
     * Created on the first onStart and reused on later starts; onDestroy cancels it.
     */
    CountDownTimer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

        try {

            timer.cancel();

            Toast.makeText(this, "Applifier Listening Service Stopped", Toast.LENGTH_LONG).show();

        } catch (Exception e) {

            Log.d("ApplifierDestroy", e.getMessage());
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (timer == null) {

            // 999999999 ms is about 11.6 days, so with a 5000 ms interval the timer would tick
            // every five seconds for that long.
            timer = new CountDownTimer(999999999,5000) {
                @Override
                public void onTick(long millisUntilFinished) {


                }

                @Override
                public void onFinish() {

                }
            };
        }

        // This runs on every start command, so a repeated start restarts the same timer rather
        // than creating another.
        timer.start();

        Toast.makeText(this, "Applifier Listening Service Started", Toast.LENGTH_LONG).show();
    }


}
