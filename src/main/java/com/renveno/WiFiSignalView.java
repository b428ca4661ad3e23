package com.renveno;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A view that displays the device's current Wi-Fi signal strength as four vertical bars.
 *
 * This view listens for Wi-Fi signal changes and requires location permission on Android Q and above.
 * Colors are automatically selected based on signal level (green, yellow, or red).
 */
public class WiFiSignalView extends View {

    private Paint paint;
    private int signalLevel = 0; // Range: 0 to 4
    private WifiManager wifiManager;
    private BroadcastReceiver receiver;
    private boolean registered = false;

    /**
     * Initializes the view and required system services.
     *
     * @param context The context used to access system services.
     */
    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The service is taken from the application context so the WifiManager is not tied to the
        // context of this view.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Updates the signal strength based on the current RSSI and invalidates the view for redrawing.
     */
    private void updateSignalLevel() {
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int rssi = wifiInfo.getRssi();
                // Five levels give 0 to 4, one more than the bar count, so level 0 leaves all four
                // bars grey and level 4 lights all of them.
                signalLevel = WifiManager.calculateSignalLevel(rssi, 5); // 0-4 range
                invalidate(); // Redraw the view
            }
        }
    }

    /**
     * Starts listening for Wi-Fi signal strength changes.
     *
     * Registers a broadcast receiver and checks for location permission on Android Q and above.
     */
    public void startMonitoring() {
        // Without this guard a second call would overwrite receiver while the first one stayed
        // registered, and it could then never be unregistered.
        if (registered) return;

        // Here registered stays false, so a later call, for example on the next attach, checks the
        // permission again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted; avoid registering receiver to prevent silent failure
            return;
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSignalLevel();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        getContext().registerReceiver(receiver, filter);
        // Set only after registerReceiver returns, so stopMonitoring never tries to unregister a
        // receiver that was not registered.
        registered = true;

        // RSSI_CHANGED_ACTION arrives only when the signal changes, so this read fills the bars at
        // once instead of leaving them at 0.
        updateSignalLevel(); // Initial check upon registration
    }

    /**
     * Stops listening for signal updates and unregisters the broadcast receiver.
     */
    public void stopMonitoring() {
        // The receiver object is kept after unregistering; startMonitoring replaces it with a new
        // one.
        if (receiver != null && registered) {
            try {
                getContext().unregisterReceiver(receiver);
                registered = false;
            } catch (Exception e) {
                // Already unregistered or context not valid; ignored
            }
        }
    }

    /**
     * Constructs the view and initializes the signal monitoring system.
     *
     * @param context The context used to create the view.
     * @param attrs   The XML attributes used to configure the view.
     */
    public WiFiSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called when the view is attached to the window. Starts Wi-Fi signal monitoring.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startMonitoring();
    }

    /**
     * Called when the view is detached from the window. Stops Wi-Fi signal monitoring.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopMonitoring();
    }

    /**
     * Draws the Wi-Fi signal strength view as four vertical bars. Bars turn red, yellow, or green
     * based on the current signal level.
     *
     * @param canvas The canvas used to draw the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) return;

        int barCount = 4;
        // Four bars and three gaps take 4.9/6 of the width; for a width of 120 each bar is 20
        // wide, the gap is 6, and the last bar spans 78 to 98.
        float barWidth = width / 6f;
        float spacing = barWidth * 0.3f; // Spacing is 30% of the bar width

        for (int i = 0; i < barCount; i++) {
            float left = i * (barWidth + spacing);

            // Heights are 25%, 50%, 75% and 100% of the view, and every bar sits on the bottom
            // edge.
            float barHeight = height * (i + 1) / 4f;

            // Pick color based on signal level
            if (i < signalLevel) {
                // All lit bars share one colour chosen from the overall level: 3 or 4 is green, 2
                // is yellow and 1 is red.
                if (signalLevel >= 3) {
                    paint.setColor(Color.parseColor("#4CAF50")); // Green
                } else if (signalLevel == 2) {
                    paint.setColor(Color.parseColor("#FFC107")); // Yellow
                } else {
                    paint.setColor(Color.parseColor("#F44336")); // Red
                }
            } else {
                paint.setColor(Color.parseColor("#CCCCCC")); // Inactive bar
            }

            canvas.drawRect(left, height - barHeight, left + barWidth, height, paint);
        }
    }

}
