package com.renveno.roboticbell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * App-scoped listener for meghavani "someone is calling you" announcements.
 * Subscribes to MQTT topic meghavani/call/<id> for each announcer ID.
 * While active: plays the alert audio stream for the announcer id and keeps the
 * amplifier on (sends "AB" every second). Before starting it waits up to
 * 10 minutes while the amplifier is busy.
 * Ends via acknowledgeCurrent(), a "cleared" retained message, or after too many
 * failed playback retries. Exposes a state callback to show on/off.
 */
public class AnnouncementListener {

    private static AnnouncementListener instance;

    public static synchronized AnnouncementListener getInstance() {
        if (instance == null) instance = new AnnouncementListener();
        return instance;
    }

    private AnnouncementListener() {}

    public interface AnnouncementCallback {
        void onAnnouncement(String username);
        void onEnded();
    }

    // Broker and stream addresses; tests and the start command point them at the stand-ins.
    public static String BROKER = "tcp://bell-server.example:1883";
    public static String STREAM_BASE = "http://bell-server.example:8000/";
    private static final String TOPIC_PREFIX = "meghavani/call/";

    private Context context;
    private MqttAsyncClient mqttClient;
    private ExoPlayer player;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> subscribedIds = Collections.synchronizedSet(new HashSet<>());
    private volatile String currentId = null;
    private volatile boolean active = false;
    private int retryCount = 0;
    private volatile AnnouncementCallback callback = null;
    private volatile String currentTitle = null;

    /** Key of the announcement currently playing. */
    private volatile String currentKey = null;
    /** Skip re-triggers until the server clears it (retained empty) or the key changes (resent). */
    private volatile String lastKey = null;

    /** System.currentTimeMillis() at the moment this announcement started. */
    private volatile long startTime = 0;

    /** Load announcer ids from cached settings */
    public static Set loadAnnouncerIds(Context context) {
        Set<String> set = new HashSet<>();
        try {
            String json = BoardSerialHelper.readPreference("meghavani_ids", context);
            if (json.isEmpty()) return set;
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                set.add(String.valueOf(arr.getJSONObject(i).getInt("id")));
            }
        } catch (Exception e) {
            Log.e("MeghavaniListener", "Bad announcer list: " + e.getMessage());
        }
        return set;
    }

    /** Set app context, load announcer ids, and connect MQTT */
    public synchronized void setAnnouncers(Context ctx) {
        context = ctx.getApplicationContext();
        Set<String> ids = loadAnnouncerIds(context);
        Set<String> removed = new HashSet<>(subscribedIds);
        removed.removeAll(ids);
        subscribedIds.clear();
        subscribedIds.addAll(ids);

        if (ids.isEmpty()) {
            disconnectMqtt();
            return;
        }
        if (mqttClient != null && mqttClient.isConnected()) {
            for (String id : removed) {
                try { mqttClient.unsubscribe(TOPIC_PREFIX + id); }
                catch (Exception e) { Log.e("MeghavaniListener", "unsubscribe failed", e); }
            }
            subscribeAll();
        } else if (mqttClient == null) {
            // A client that is still connecting or reconnecting is kept: it subscribes the new
            // list once it connects.
            createMqttClient();
        }
    }

    private void createMqttClient() {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mqttClient = new MqttAsyncClient(BROKER, "rbell-" + deviceId, new MemoryPersistence());
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override public void connectComplete(boolean reconnect, String serverURI) {
                    Log.i("MeghavaniListener", "MQTT connected (reconnect=" + reconnect + ")");
                    subscribeAll();
                }
                @Override public void connectionLost(Throwable cause) {
                    Log.w("MeghavaniListener", "MQTT connection lost", cause);
                }
                @Override public void messageArrived(String topic, MqttMessage message) {
                    handleMessage(topic, message.getPayload());
                }
                @Override public void deliveryComplete(IMqttDeliveryToken token) {}
            });
            connectMqtt();
        } catch (Exception e) {
            Log.e("MeghavaniListener", "MQTT connect failed", e);
        }
    }

    private void connectMqtt() {
        if (mqttClient == null || mqttClient.isConnected()) return;
        try {
            MqttConnectOptions opts = new MqttConnectOptions();
            opts.setAutomaticReconnect(true);
            opts.setCleanSession(false); // keep subscriptions + missed messages across reconnects
            opts.setKeepAliveInterval(30);
            mqttClient.connect(opts, null, new IMqttActionListener() {
                @Override public void onSuccess(IMqttToken token) { /* handled in connectComplete */ }
                @Override public void onFailure(IMqttToken token, Throwable e) {
                    Log.w("MeghavaniListener", "MQTT connect failed, retrying in 30s", e);
                    handler.postDelayed(() -> connectMqtt(), 30000);
                }
            });
        } catch (Exception e) {
            Log.w("MeghavaniListener", "MQTT connect failed, retrying in 30s", e);
            handler.postDelayed(() -> connectMqtt(), 30000);
        }
    }

    private synchronized void disconnectMqtt() {
        if (mqttClient == null) return;
        try { mqttClient.disconnect(); } catch (Exception ignored) {}
        try { mqttClient.close(); } catch (Exception ignored) {}
        mqttClient = null;
    }

    private void subscribeAll() {
        if (mqttClient == null || !mqttClient.isConnected()) return;
        synchronized (subscribedIds) {
            for (String id : subscribedIds) {
                try { mqttClient.subscribe(TOPIC_PREFIX + id, 1); }
                catch (Exception e) { Log.e("MeghavaniListener", "subscribe failed", e); }
            }
        }
    }

    private void handleMessage(String topic, byte[] payload) {
        if (!topic.startsWith(TOPIC_PREFIX)) return;
        String id = topic.substring(TOPIC_PREFIX.length());
        if (!subscribedIds.contains(id)) return;

        // Empty payload = server cleared the retained message.
        // Forget the key so a later real press re-triggers, and stop if this id is active.
        if (payload == null || payload.length == 0) {
            if (lastKey != null && lastKey.startsWith(id + "/")) lastKey = null;
            if (id.equals(currentId)) stopAnnouncement();
            return;
        }

        long ts = 0;
        String username = "@" + id;
        try {
            JSONObject json = new JSONObject(new String(payload));
            ts = json.optLong("ts", 0);
            String uname = json.optString("username", "");
            String name = json.optString("name", "");
            if (!uname.isEmpty()) username = name + " (@" + uname + ")";
        } catch (Exception e) {
            // Plain string payload (or non-JSON) — no timestamp available
        }
        String key = id + "/" + ts;
        // Same announcement (retained re-delivery / reconnect) — don't re-trigger
        if (key.equals(lastKey)) return;
        startAnnouncement(id, key, username);
    }

    private synchronized void startAnnouncement(String id, String key, String username) {
        if (active) return;
        active = true;
        currentId = id;
        currentKey = key;
        currentTitle = username;
        final String finalMessage = "📢 Live announcement: " + username;

        new Thread(() -> {
            // Wait while amp is busy, at most 10 minutes
            long waited = 0;
            while (BoardSerialHelper.ampEnabled && waited < 600000) {
                try { Thread.sleep(1000); waited += 1000; } catch (InterruptedException e) { break; }
            }
            if (!active || !id.equals(currentId)) return;

            // Mark that a serial write is in progress
            BoardSerialHelper.writeInProgress = true;
            BoardSerialHelper.setZoneAsync("AB");
            startTime = System.currentTimeMillis();
            handler.post(() -> beginAnnouncement(finalMessage, id, username));

            // Keep amp on while this announcement is active
            while (active && id.equals(currentId)) {
                BoardSerialHelper.setZoneSync("AB");
                try { Thread.sleep(1000); } catch (InterruptedException e) { break; }
            }
            BoardSerialHelper.setAmpStateAsync(false); // serial write, off main thread
            BoardSerialHelper.writeInProgress = false;
        }, "meghavani-attend").start();
    }

    private void beginAnnouncement(String message, String id, String username) {
        if (!active) return;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        startPlayback(id);
        AnnouncementCallback cb = callback;
        if (cb != null) cb.onAnnouncement(username);
    }

    private void startPlayback(String id) {
        try {
            if (player == null) {
                player = new ExoPlayer.Builder(context).build();
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                        .build(), true);
                player.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                        // 3 = ready, 4 = ended
                        if (state == Player.STATE_READY) retryCount = 0;
                        else if (state == Player.STATE_ENDED) scheduleRetry();
                    }
                    @Override
                    public void onPlayerError(PlaybackException error) { scheduleRetry(); }
                });
            }
            player.setMediaItem(MediaItem.fromUri(STREAM_BASE + id));
            player.prepare();
            player.play();
        } catch (Exception e) {
            Log.e("MeghavaniListener", "playback failed: " + e.getMessage());
        }
    }

    private void scheduleRetry() {
        final String retryId = currentId;
        if (!active || retryId == null) return;
        retryCount++;
        if (retryCount > 30) {
            stopAnnouncement();
            return;
        }
        handler.postDelayed(() -> playIfActive(retryId), 1500);
    }

    private void playIfActive(String id) {
        if (active && id.equals(currentId)) startPlayback(id);
    }

    /** Admin acknowledged the current announcement — acknowledge + stop. */
    public void acknowledgeCurrent() {
        lastKey = currentKey; // local ack — same alert won't re-show from redelivery
        stopAnnouncement();
    }

    public void setCallback(AnnouncementCallback cb) {
        this.callback = cb;
        // If already active, fire immediately so overlay state is correct
        if (cb != null && active) {
            String title = currentTitle;
            handler.post(() -> notifyAnnouncement(cb, title));
        }
    }

    private void notifyAnnouncement(AnnouncementCallback cb, String username) {
        if (active && callback == cb) cb.onAnnouncement(username);
    }

    private synchronized void stopAnnouncement() {
        if (!active) return;
        active = false;
        currentId = null;
        currentKey = null;
        currentTitle = null;
        startTime = 0;
        retryCount = 0;
        // Don't clear lastKey here — cleared via handleMessage when server clears retained msg,
        // or via acknowledgeCurrent() for local ack
        handler.post(() -> releasePlayer());
    }

    /** Timestamp of when current announcement started, or 0 if none active */
    public long getStartTime() { return startTime; }
    /** Display name of current announcement */
    public String getCurrentTitle() { return currentTitle; }

    private void releasePlayer() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            Log.e("MeghavaniListener", "player release: " + e.getMessage());
        }
        Toast.makeText(context, "📢 Announcement ended", Toast.LENGTH_SHORT).show();
        AnnouncementCallback cb = callback;
        if (cb != null) cb.onEnded();
    }

    public boolean isActive() { return active; }

}
