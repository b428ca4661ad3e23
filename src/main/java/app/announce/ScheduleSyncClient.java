package app.announce;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.renveno.roboticbell.AnnouncementListener;
import com.renveno.roboticbell.BoardSerialHelper;
import com.renveno.roboticbell.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * Keeps the schedules on the device in step with the cloud while the app runs. The server
 * publishes each changed schedule row (one row in the form fetchschedules.php gives) on
 * roboticbell/schedule/<institution code>; each row replaces that timer's files and the main
 * screen's list is redrawn.
 */
public class ScheduleSyncClient {

    private static ScheduleSyncClient instance;

    public static synchronized ScheduleSyncClient getInstance() {
        if (instance == null) instance = new ScheduleSyncClient();
        return instance;
    }

    private ScheduleSyncClient() {}

    private static final String TOPIC_PREFIX = "roboticbell/schedule/";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rows are applied one at a time, off the MQTT callback thread, in the order they arrive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "schedule-sync");
        thread.setDaemon(true);
        return thread;
    });
    private MqttAsyncClient mqttClient;
    private String topic;

    /**
     * Connects once per institution code; with no code saved yet there is nothing to follow.
     */
    public synchronized void start(Context ctx) {
        Context context = ctx.getApplicationContext();
        String code = BoardSerialHelper.institutionCode;
        if (code == null || code.trim().isEmpty() || mqttClient != null) return;
        topic = TOPIC_PREFIX + code.trim();
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mqttClient = new MqttAsyncClient(AnnouncementListener.BROKER, "rbell-sched-" + deviceId, new MemoryPersistence());
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override public void connectComplete(boolean reconnect, String serverURI) {
                    try { mqttClient.subscribe(topic, 1); }
                    catch (Exception e) { Log.e("ScheduleSync", "subscribe failed", e); }
                }
                @Override public void connectionLost(Throwable cause) {
                    Log.w("ScheduleSync", "MQTT connection lost", cause);
                }
                @Override public void messageArrived(String topic, MqttMessage message) {
                    final String row = new String(message.getPayload(), StandardCharsets.UTF_8);
                    worker.execute(() -> applyRow(row));
                }
                @Override public void deliveryComplete(IMqttDeliveryToken token) {}
            });
            connect();
        } catch (Exception e) {
            Log.e("ScheduleSync", "MQTT connect failed", e);
        }
    }

    private void connect() {
        if (mqttClient == null || mqttClient.isConnected()) return;
        try {
            MqttConnectOptions opts = new MqttConnectOptions();
            opts.setAutomaticReconnect(true);
            opts.setCleanSession(false); // rows published while offline arrive on reconnect
            opts.setKeepAliveInterval(30);
            mqttClient.connect(opts, null, new IMqttActionListener() {
                @Override public void onSuccess(IMqttToken token) { /* subscribed in connectComplete */ }
                @Override public void onFailure(IMqttToken token, Throwable e) {
                    Log.w("ScheduleSync", "MQTT connect failed, retrying in 30s", e);
                    handler.postDelayed(() -> connect(), 30000);
                }
            });
        } catch (Exception e) {
            Log.w("ScheduleSync", "MQTT connect failed, retrying in 30s", e);
            handler.postDelayed(() -> connect(), 30000);
        }
    }

    /**
     * Replaces one timer's files in its timetable folder, as the full cloud sync writes them.
     */
    void applyRow(String payload) {
        try {
            JSONObject row = new JSONObject(payload);
            String timetable = row.optString("tt_TimeTableCode", "");
            if (timetable.isEmpty()) timetable = "default";
            int timerNo = row.optInt("tt_TimerNo", 0);
            String zone = row.optString("tt_Zone", "AB").trim().toUpperCase();
            if (!zone.equals("A") && !zone.equals("B") && !zone.equals("AB")) zone = "AB";

            File theme = new File(BoardSerialHelper.regularDir);
            File targetDir = new File(BoardSerialHelper.regularDir + "/" + timetable);
            // A timetable code that would lead out of the theme folder is dropped.
            if (!CloudSyncTask.isWithin(theme, targetDir)) return;
            if (!targetDir.exists()) targetDir.mkdirs();

            CloudSyncTask.deleteFilesWithPrefix(targetDir, timerNo);
            CloudSyncTask.downloadTimerFiles(targetDir, timerNo,
                    row.optString("tt_RingAt", "").replace(":", ""),
                    row.optInt("tt_Weekdays", 0),
                    row.optString("tt_Description", "").replaceAll("[,/\\\\\\r\\n]", " ").trim(),
                    row.optString("tt_RingCode", ""), zone);
            MainActivity.refreshScheduleStatic();
        } catch (Exception e) {
            Log.e("ScheduleSync", "Bad schedule row: " + e.getMessage());
        }
    }
}
