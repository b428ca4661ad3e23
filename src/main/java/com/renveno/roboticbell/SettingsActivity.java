/*
 * Backs the settings screen: four tab pages of widgets are filled from static fields of
 * BoardSerialHelper, and each user change is written back both to that static field and, through
 * saveSetting, to stored settings, so the rest of the app sees it at once and after a restart.
 * Hardware switches send channel commands, demo buttons play bundled audio through PlaybackTask,
 * and other buttons hand off to UpdateChecker, CloudSyncTask or a browser. The companion-app
 * readiness check registers a one-shot listener on MeghavaniResultReceiver and races it against a
 * timeout posted to a main-thread Handler; whichever runs first clears the listener. Announcer IDs
 * are verified over HTTP on a background thread, and only the main thread saves the result or
 * touches views.
 */
package com.renveno.roboticbell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Iterator;

import app.announce.CloudSyncTask;
import app.announce.UpdateChecker;
import app.announce.MeghavaniHandoff;
import app.audio.PlaybackTask;
import app.audio.SymbolEncoder;

public class SettingsActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private TabLayout tabLayout;
    /**
     * Only one page is visible at a time; showPage switches them by tab position 0 to 3.
     */
    private View generalPage, displayPage, hardwarePage, aiPage;
    private EditText apiKeyField;
    private Button apiKeyButton;
    private RadioGroup orientationGroup;
    private RadioButton portraitButton;
    private RadioButton landscapeButton;

    TextView instCodeView;
    TextView institutionView;
    Switch intAmpSwitch;
    Switch extAmpSwitch;
    Switch publicRegularSwitch;
    Button timeTableButton;
    Button  demoMalButton;
    Button  demoEngButton;
    TextView serialNoView;
    EditText licenceKeyField;
    Button  updateAppButton;
    Button cloudSyncButton;
    Button remoteDesktopButton;
    Button viewLogButton;
    Switch manualButtonsSwitch;
    Switch metallicClockSwitch;
    Switch weekdayThemeSwitch;
    Spinner llmSpinner;
    Button birthdayWishButton;
    EditText meghavaniIdsField;
    TextView meghavaniStatusView;
    Button saveMeghavaniButton;
    Switch meghavaniBroadcastSwitch;
    TextView meghavaniBroadcastStatus;
    Button meghavaniReadyButton;
    Button restartAppButton;
    /**
     * Codes for what the companion-app button does on its next tap: run the readiness check,
     * download the installer, or launch the app so someone can sign in.
     */
    private static final int ACTION_CHECK = 0;
    private static final int ACTION_INSTALL = 1;
    private static final int ACTION_SIGN_IN = 2;

    /**
     * updateReadyButton is the only writer after this initial value, so the stored action and the
     * button label always change together.
     */
    private int meghavaniAction = ACTION_CHECK;

    /**
     * Bound to the main looper so the timeout runnable runs on the UI thread and may update views
     * directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a probe is waiting for a reply; cancelTimeout removes and clears it.
     */
    private Runnable pendingTimeout;

    /** Give up waiting for Meghavani after this long. */
    private static final int PROBE_TIMEOUT_MS = 5000;

    /**
     * Ask Meghavani whether this school's bells will be broadcast, and say so in
     * plain language.
     */
    private void checkMeghavani() {
        // Without the package there is nothing to probe, so the button switches to offering the
        // install and no listener or timeout is set up.
        if (!isMeghavaniInstalled()) {
            meghavaniBroadcastStatus.setText("Meghavani is not installed on this device.");
            updateReadyButton(ACTION_INSTALL);
            return;
        }

        meghavaniBroadcastStatus.setText("Checking with Meghavani...");
        // The button stays disabled while a probe is outstanding, so a second tap cannot register
        // another listener and timeout; the reply handler or the timeout re-enables it.
        meghavaniReadyButton.setEnabled(false);

        // The listener and the timeout are both in place before probe is called on the last line,
        // so the reply handler exists before the request goes out.
        MeghavaniResultReceiver.setListener(new MeghavaniResultReceiver.ResultListener() {
            @Override
            public void onResult(boolean ok, String currentState) {
                // Cancelling first stops the timeout runnable from later overwriting the reply's
                // text, and dropping the listener ignores any further replies to this probe.
                cancelTimeout();
                MeghavaniResultReceiver.setListener(null);
                meghavaniReadyButton.setEnabled(true);

                String message;
                if ("no_files".equals(currentState)) {
                    message = "Ready - Meghavani is signed in and will broadcast this "
                            + "school's bells.";
                } else if ("not_logged_in".equals(currentState)) {
                    meghavaniBroadcastStatus.setText("Meghavani is installed but nobody has "
                            + "signed in. Sign in there once.");
                    updateReadyButton(ACTION_SIGN_IN);
                    return;
                } else if ("already_live".equals(currentState)) {
                    message = "Ready - Meghavani is signed in and currently on air.";
                } else {
                    message = "Meghavani replied: " + currentState;
                }

                meghavaniBroadcastStatus.setText(message);
                updateReadyButton(ACTION_CHECK);
            }
        });

        // Runs only if no reply arrived within PROBE_TIMEOUT_MS (5000 ms); it undoes the probe
        // state the same way the reply handler does.
        pendingTimeout = () -> {
            MeghavaniResultReceiver.setListener(null);
            meghavaniReadyButton.setEnabled(true);
            meghavaniBroadcastStatus.setText(
                    "No answer from Meghavani. It may need an update, or this build of "
                    + "RoboticBell is not one it trusts.");
            updateReadyButton(ACTION_CHECK);
        };
        mainHandler.postDelayed(pendingTimeout, PROBE_TIMEOUT_MS);

        MeghavaniHandoff.getInstance().probe(this);
    }

    private void cancelTimeout() {
        if (pendingTimeout != null) {
            mainHandler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
    }

    /**
     * Asks for confirmation before the activity log is deleted.
     */
    private void confirmClearLog(File logFile) {
        // Deletion happens only from the positive button; the negative button has no listener, so
        // it just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Clear activity log?")
                .setMessage("This deletes the record of what has rung on this device. "
                        + "Entries not yet uploaded to the cloud will be lost.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // File.delete returns false when the file is already gone or cannot be
                        // removed, and the toast reports either outcome.
                        boolean deleted = logFile.delete();
                        Toast.makeText(SettingsActivity.this,
                                deleted ? "Activity log cleared."
                                        : "Could not clear the log.",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Counts taps on the licence field for the life of this activity instance. Because the check
     * is tapCount++ >= 10, the first ten taps do nothing, and the eleventh and every later tap
     * replace the field text.
     */
    int tapCount = 0;

    /**
     * Looks up the views and fills them from BoardSerialHelper statics. It must run before
     * loadOrientation and setupListeners, which use the radio buttons, apiKeyField,
     * birthdayWishButton and restartAppButton bound here.
     */
    private void bindViews() {
        orientationGroup = findViewById(R.id.rgOrientation);
        portraitButton = findViewById(R.id.rbPortrait);
        landscapeButton = findViewById(R.id.rbLandscape);

        apiKeyButton = findViewById(R.id.btnGetApiKey);
        apiKeyField = findViewById(R.id.txtApiKey);
        apiKeyField.setText(BoardSerialHelper.apiKey);

        restartAppButton=findViewById(R.id.btnRestartApp);

       serialNoView=(TextView)findViewById(R.id.txtSerialNo) ;
       serialNoView.setText(BoardSerialHelper.bellText);

       birthdayWishButton=findViewById(R.id.btnPlayBirthdayWish);

        speedSeekBar = findViewById(R.id.seekBarSpeed);
        // speechSpeed is stored as a decimal string; Integer.parseInt throws NumberFormatException
        // for anything else, which would abort onCreate.
        speedSeekBar.setProgress(Integer.parseInt(BoardSerialHelper.speechSpeed));
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The value is saved only when the drag ends, so one write happens per adjustment
            // rather than one per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BoardSerialHelper.speechSpeed=""+speedSeekBar.getProgress();
                BoardSerialHelper.saveSetting(BoardSerialHelper.speechSpeedKey,
                        BoardSerialHelper.speechSpeed, getApplicationContext());
            }
        });


       licenceKeyField=findViewById(R.id.txtLicenceKey);
       licenceKeyField.setText(BoardSerialHelper.bellLabel);

        licenceKeyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tapCount++>=10)
                {
                    // Shows the SymbolEncoder.encodeText form of bellText in place of the label.
                    licenceKeyField.setText(SymbolEncoder.encodeText(BoardSerialHelper.bellText));
                }
            }
        });
       intAmpSwitch=findViewById(R.id.swIntAmp);
       // An OnClickListener rather than a checked-change listener means only user taps send
       // channel commands. By the time onClick runs, a Switch has already toggled, so isChecked
       // gives the new state.
       intAmpSwitch.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View view) {
               if(intAmpSwitch.isChecked()) {
                   BoardSerialHelper.sendChannelAOnAsync();
               }
               else {
                   BoardSerialHelper.sendChannelAOffAsync();

               }
           }
       });
        extAmpSwitch=findViewById(R.id.swExtAmp);
        extAmpSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(extAmpSwitch.isChecked()) {
                    BoardSerialHelper.sendChannelBOnAsync();
                }
                else {
                    BoardSerialHelper.sendChannelBOffAsync();

                }
            }
        });

       demoMalButton=findViewById(R.id.btnDemoMal);
       demoMalButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               try {
                   // The demo file is looked for under commonDir. If it is absent, the shared
                   // directory is recreated and the raw resource is copied out before playback.
                   // Any exception is only logged, so the user sees no error.
                   String fileName = BoardSerialHelper.commonDir + "/maldemo.mp3";
                   if (!BoardSerialHelper.fileExists(fileName, SettingsActivity.this)) {
                       BoardSerialHelper.commonDir = BoardSerialHelper.createExternalDir("rb_common", SettingsActivity.this);
                       BoardSerialHelper.copyRawToFile(R.raw.maldemo, fileName, SettingsActivity.this);
                   }
                   // The playback task is given the resolved path as its only execute argument.
                   new PlaybackTask(SettingsActivity.this, 1, "").execute(fileName);
               } catch (Exception e) {
                   Log.d("MP3Play", e.getMessage());

               }
           }
       });
        demoEngButton=findViewById(R.id.btnDemoEng);
        demoEngButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String fileName = BoardSerialHelper.commonDir + "/engdemo.mp3";
                    if (!BoardSerialHelper.fileExists(fileName, SettingsActivity.this)) {
                        BoardSerialHelper.commonDir = BoardSerialHelper.createExternalDir("rb_common", SettingsActivity.this);
                        BoardSerialHelper.copyRawToFile(R.raw.engdemo, fileName, SettingsActivity.this);
                    }
                    new PlaybackTask(SettingsActivity.this, 1, "").execute(fileName);
                } catch (Exception e) {
                    Log.d("MP3Play", e.getMessage());
                }
            }
        });

        publicRegularSwitch=findViewById(R.id.swUsePublicrb_regular);

        // Only the exact value "YES" checks the switch. The initial state is set before the
        // listener is attached, so it is not saved straight back.
        boolean publicRegular=BoardSerialHelper.usePublicRegular.equals("YES");
        publicRegularSwitch.setChecked(publicRegular);

        publicRegularSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The assignment inside the call updates the static field and persists the
                    // same "YES" or "NO" under the key USE_PUBLIC_rb_regular.
                    BoardSerialHelper.saveSetting("USE_PUBLIC_" + "rb_regular", BoardSerialHelper.usePublicRegular = (publicRegularSwitch.isChecked()) ? "YES" : "NO",getApplicationContext());
            }
        });

        timeTableButton=findViewById(R.id.btnSetTimeTable);
        timeTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.bell.vendor.example/admin";
                // Opens the admin page in whichever activity handles ACTION_VIEW for the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });


        updateAppButton=findViewById(R.id.btnUpdateApp);
        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateChecker.checkForUpdate(SettingsActivity.this);
            }
        });

        cloudSyncButton=findViewById(R.id.btnCloudSync);
        cloudSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloudLogin();
            }
        });

        viewLogButton=findViewById(R.id.btnViewLog);
        viewLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivityLog();
            }
        });

        remoteDesktopButton=findViewById(R.id.btnInstallRemoteDesktop);
        remoteDesktopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateChecker.downloadAndInstall(SettingsActivity.this,remoteDesktopUrl, "remotedesktop.apk","Downloading Remote Desktop app...");
            }
        });
        // Read-only display of the institution code and name held by BoardSerialHelper.
        instCodeView=findViewById(R.id.txtInstCode);
        instCodeView.setText(BoardSerialHelper.institutionCode);

        institutionView=findViewById(R.id.txtInstitution);
        institutionView.setText(BoardSerialHelper.institutionName);
}

    /** True when the Meghavani app is installed on this device. */
    private boolean isMeghavaniInstalled() {
        // getPackageInfo throws when the package is absent, and any exception here is treated as
        // not installed.
        try {
            getPackageManager().getPackageInfo("com.renveno.meghavani", 0);
            return true;
        } catch (Exception notInstalled) {
            return false;
        }
    }

    private SeekBar speedSeekBar;
    /**
     * Any stored value other than "landscape", including a missing or empty one, is normalised to
     * "portrait". The radio button is checked here, before setupListeners attaches the orientation
     * listener, so the initial selection does not trigger applyOrientation and a restart.
     */
    private void loadOrientation() {
        BoardSerialHelper.orientation = BoardSerialHelper.readPreference("screen_orientation", getApplicationContext());
        if ("landscape".equals(BoardSerialHelper.orientation)) {
            landscapeButton.setChecked(true);
        } else {
            BoardSerialHelper.orientation = "portrait";
            portraitButton.setChecked(true);
        }
        apiKeyField.setText(BoardSerialHelper.apiKey);
    }

    private void openApiKeyPage() {
        String url;
        // An exact match on "Gemini" picks the first key page. Any other value, including an empty
        // one, picks the second, even though the spinner shows an empty model as "Gemini".
        if (BoardSerialHelper.defaultLlmModel.equals("Gemini"))
            url = "https://aistudio.google.com/app/api-keys";
        else
            url = "https://console.groq.com/keys";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity throws ActivityNotFoundException when nothing can open the URL; the toast
        // then shows the URL so it can be typed by hand.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open browser. Please visit: " + url, Toast.LENGTH_LONG
            ).show();
            e.printStackTrace();
        }
    }

    /**
     * Null or blank input is ignored, so emptying the field never erases a saved key. The key is
     * trimmed and written only when it differs from the current one. For example, " abc " becomes
     * "abc", and nothing is written if apiKey already holds "abc".
     */
    private void saveApiKey(String key) {
        if (key == null) return;
        key = key.trim();
        if (key.isEmpty()) return;
        if (!key.equals(BoardSerialHelper.apiKey)) {
            BoardSerialHelper.apiKey = key;
            BoardSerialHelper.saveSetting(BoardSerialHelper.apiKeyParamName, key, getApplicationContext());
        }
    }

    /**
     * These static URLs are read by saveMeghavaniIds, the remote desktop button and the install
     * action of the companion-app button.
     */
    public static String resolveUrl = "https://vendor.example/meghavani/api/resolve.php";
    public static String remoteDesktopUrl = "https://vendor.example/bell/downloads/remotedesktop.apk";
    public static String meghavaniApkUrl = "https://vendor.example/meghavani/downloads/meghavani.apk";

    /**
     * Parses the announcer usernames the user typed, verifies them with the server in
     * the background and saves the ones the server knows.
     */
    private void saveMeghavaniIds() {
        String raw = meghavaniIdsField.getText().toString().trim();
        // An empty field clears the stored announcer list and refreshes AnnouncementListener at
        // once, with no network call.
        if (raw.isEmpty()) {
            BoardSerialHelper.saveSetting("meghavani_ids", "", this);
            AnnouncementListener.getInstance().setAnnouncers(this);
            meghavaniStatusView.setText("No announcers configured");
            return;
        }
        final java.util.ArrayList<String> ids = new java.util.ArrayList<>();
        // Splits on any run of commas, semicolons or whitespace, lowercases each token and drops
        // one leading "@", keeping first occurrences in order. For example, "@Ravi, ravi;  @Asha"
        // gives [ravi, asha].
        for (String id : raw.split("[,;\\s]+")) {
            id = id.trim().toLowerCase();
            if (id.startsWith("@")) id = id.substring(1);
            if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
        }
        // Reached when every token was only "@", as in "@ , @", which leaves nothing to verify.
        if (ids.isEmpty()) {
            meghavaniStatusView.setText("No valid IDs entered");
            return;
        }
        meghavaniStatusView.setText("Verifying...");
        // Android forbids network I/O on the main thread, so the request runs on a named worker
        // thread and posts its outcome back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String savedIds = null;
                String status;
                java.net.HttpURLConnection c = null;
                try {
                    org.json.JSONObject req = new org.json.JSONObject();
                    // The request body has the form {"usernames":[...]} with the cleaned IDs.
                    req.put("usernames", new org.json.JSONArray(ids));
                    c = (java.net.HttpURLConnection)
                            new java.net.URL(
                                    resolveUrl)
                                    .openConnection();
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Content-Type", "application/json");
                    c.setDoOutput(true);
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(15000);
                    try (java.io.OutputStream os = c.getOutputStream()) {
                        os.write(req.toString().getBytes());
                    }
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    java.io.InputStream is = new java.io.BufferedInputStream(
                            c.getInputStream());
                    byte[] b = new byte[4096];
                    int len;
                    while ((len = is.read(b)) > 0) out.write(b, 0, len);
                    // The response must be a JSON object whose "users" array holds objects with a
                    // "username" string; any other shape throws JSONException and ends in the
                    // failure status.
                    org.json.JSONArray users = new org.json.JSONObject(out.toString())
                            .getJSONArray("users");
                    java.util.ArrayList<String> found = new java.util.ArrayList<>();
                    for (int i = 0; i < users.length(); i++)
                        found.add(users.getJSONObject(i).getString("username"));
                    java.util.ArrayList<String> missing =
                            new java.util.ArrayList<>(ids);
                    // The comparison is exact and case-sensitive, and the entered IDs were
                    // lowercased, so a username returned in another case counts as missing.
                    missing.removeAll(found);
                    // The whole users array, objects and all, is stored, not just the names;
                    // setupListeners later reads "username" from each object. For example,
                    // entering a and b when only a is returned saves [a] and reports "Saved 1; not
                    // found: @b". With zero users nothing is saved and the previous list stays.
                    if (users.length() > 0) savedIds = users.toString();
                    status = missing.isEmpty()
                            ? users.length() + " announcer(s) verified & active"
                            : "Saved " + users.length() + "; not found: @"
                            + String.join(", @", missing);
                } catch (Exception e) {
                    Log.e("MeghavaniSave", "resolve failed", e);
                    status = "Verification failed - check internet and try again";
                } finally {
                    // Disconnecting closes the response stream too, on the error paths as well.
                    if (c != null) c.disconnect();
                }
                final String finalStatus = status;
                final String idsToSave = savedIds;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // idsToSave is null after a failure or a zero-user reply, so the stored
                        // list and the listener's announcers are left as they were.
                        if (idsToSave != null) {
                            BoardSerialHelper.saveSetting("meghavani_ids", idsToSave,
                                    SettingsActivity.this);
                            AnnouncementListener.getInstance().setAnnouncers(
                                    SettingsActivity.this);
                        }
                        meghavaniStatusView.setText(finalStatus);
                    }
                });
            }
        }, "meghavani-resolve").start();
    }

    private void applyOrientation(String mode) {
        // The mode is persisted before restartApp is called; the listener has already applied
        // setRequestedOrientation to this activity.
        BoardSerialHelper.saveSetting("screen_orientation", mode, getApplicationContext());
        BoardSerialHelper.restartApp(SettingsActivity.this);
    }

    /** Relabels the Meghavani button to match what it will do on the next tap. */
    private void updateReadyButton(int action) {
        // The action is recorded before the null check, so a call made before the button is bound
        // still decides what the first tap will do.
        meghavaniAction = action;
        if (meghavaniReadyButton == null) return;
        String label;
        if (action == ACTION_INSTALL) {
            label = "Install Meghavani";
        } else if (action == ACTION_SIGN_IN) {
            label = "Sign in to Meghavani";
        } else {
            label = "Check Broadcast Ready";
        }
        meghavaniReadyButton.setText(label);
    }

    /**
     * Binds the remaining views and attaches listeners. Widgets are given their stored state
     * before their listeners are attached, so filling them does not write settings back.
     */
    private void setupListeners() {
        orientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    applyOrientation("portrait");
                } else if (checkedId == R.id.rbLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    applyOrientation("landscape");
                    }
                }
        });

        apiKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApiKeyPage();
            }
        });

        // Save API key when the field loses focus.
        apiKeyField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveApiKey(apiKeyField.getText().toString());
                }
            }
        });

        apiKeyField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
            }
        });

        manualButtonsSwitch=findViewById(R.id.swManualButtons);

        manualButtonsSwitch.setChecked(BoardSerialHelper.manualButtonsVisible);

        // Click listeners fire only on user taps, so the setChecked above does not resave the
        // setting. The same pattern is used for the clock and theme switches below.
        manualButtonsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoardSerialHelper.manualButtonsVisible = manualButtonsSwitch.isChecked();
                BoardSerialHelper.saveSetting(BoardSerialHelper.buttonsVisibilityKey,
                        (manualButtonsSwitch.isChecked() ?  "YES": "NO"), getApplicationContext());
            }
        });

        metallicClockSwitch=findViewById(R.id.swMetallicClock);

        metallicClockSwitch.setChecked(BoardSerialHelper.metallicClockStyle);

        metallicClockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoardSerialHelper.metallicClockStyle = metallicClockSwitch.isChecked();
                BoardSerialHelper.saveSetting(BoardSerialHelper.clockStyleKey,
                        (metallicClockSwitch.isChecked() ?  "YES": "NO"), getApplicationContext());
            }
        });

        weekdayThemeSwitch=findViewById(R.id.swWeekdayClockTheme);
        weekdayThemeSwitch.setChecked(BoardSerialHelper.weekdayTheme);

        weekdayThemeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoardSerialHelper.weekdayTheme = weekdayThemeSwitch.isChecked();
                BoardSerialHelper.saveSetting(BoardSerialHelper.weekdayThemeKey,
                        (weekdayThemeSwitch.isChecked() ?  "YES": "NO"), getApplicationContext());
            }
        });

        llmSpinner = findViewById(R.id.spnLLM);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.llm_models,
                android.R.layout.simple_spinner_item
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        llmSpinner.setAdapter(adapter);

        // An empty model name is treated as "Gemini". getPosition returns -1 for a name not in the
        // array, which leaves the spinner on its default first item.
        int position = adapter.getPosition(BoardSerialHelper.defaultLlmModel.isEmpty()?"Gemini":BoardSerialHelper.defaultLlmModel);
        if (position >= 0) {
            llmSpinner.setSelection(position);
        }

        // A Spinner also reports its initial selection once after layout, so the shown model is
        // saved even when the user changes nothing.
        llmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedModel = parent.getItemAtPosition(position).toString();
                BoardSerialHelper.saveSetting(BoardSerialHelper.defaultLlmModelKey,selectedModel,getApplicationContext());
                BoardSerialHelper.defaultLlmModel=selectedModel;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        birthdayWishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The birthday audio path is built from the internal files directory and the
                // institution code.
                new PlaybackTask(SettingsActivity.this,1,"").execute(getFilesDir()+"/bwm_"+ BoardSerialHelper.institutionCode +".mp3");

            }
        });

        restartAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoardSerialHelper.restartApp(SettingsActivity.this);
            }
        });

        meghavaniIdsField = findViewById(R.id.txtMeghavaniIds);
        meghavaniStatusView = findViewById(R.id.txtMeghavaniStatus);
        saveMeghavaniButton = findViewById(R.id.btnSaveMeghavani);
        // Restores the stored JSON array written by saveMeghavaniIds as a display string. For
        // example, [{"username":"a"},{"username":"b"}] shows "@a, @b" and "2 announcer(s) active".
        // Any read or parse error is swallowed, leaving the field blank.
        try {
            String saved = BoardSerialHelper.readPreference("meghavani_ids", this);
            if (!saved.isEmpty()) {
                org.json.JSONArray arr = new org.json.JSONArray(saved);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arr.length(); i++) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append("@").append(arr.getJSONObject(i).getString("username"));
                }
                meghavaniIdsField.setText(sb.toString());
                meghavaniStatusView.setText(arr.length() + " announcer(s) active");
            }
        } catch (Exception ignore) {}
        saveMeghavaniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeghavaniIds();
            }
        });

        meghavaniBroadcastSwitch = findViewById(R.id.swMeghavaniBroadcast);
        meghavaniBroadcastStatus = findViewById(R.id.txtMeghavaniBroadcastStatus);
        // Broadcasting defaults to on: only a stored value of exactly "NO" turns it off. The
        // result is also pushed into the static field.
        boolean on = !"NO".equals(BoardSerialHelper.readPreference(
                "meghavani_broadcast", getApplicationContext()));
        BoardSerialHelper.meghavaniBroadcast = on;
        meghavaniBroadcastSwitch.setChecked(on);
        updateBroadcastStatus(on);
        meghavaniBroadcastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BoardSerialHelper.meghavaniBroadcast = isChecked;
                BoardSerialHelper.saveSetting("meghavani_broadcast",
                        isChecked ? "YES" : "NO",
                        getApplicationContext());
                updateBroadcastStatus(isChecked);
            }
        });

        meghavaniReadyButton = findViewById(R.id.btnMeghavaniReady);
        meghavaniReadyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on meghavaniAction, which the last readiness check or
                // updateReadyButton chose.
                if (meghavaniAction == ACTION_INSTALL) {
                    UpdateChecker.downloadAndInstall(SettingsActivity.this,
                            meghavaniApkUrl,
                            "meghavani.apk",
                            "Downloading Meghavani...");
                } else if (meghavaniAction == ACTION_SIGN_IN) {
                    Intent launch = getPackageManager()
                            .getLaunchIntentForPackage("com.renveno.meghavani");
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, and the tap then does nothing.
                    if (launch != null) startActivity(launch);
                } else {
                    checkMeghavani();
                }
            }
        });
        // Sets the first label and action without probing: install if the package is missing,
        // otherwise check.
        updateReadyButton(!isMeghavaniInstalled() ? ACTION_INSTALL : ACTION_CHECK);
    }

    private void setupTabs() {
        tabLayout  = findViewById(R.id.tabLayoutSettings);
        generalPage  = findViewById(R.id.pageGeneral);
        displayPage  = findViewById(R.id.pageDisplay);
        hardwarePage = findViewById(R.id.pageHardware);
        aiPage=findViewById(R.id.pageAI);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabReselected(TabLayout.Tab tab) {}
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            // A tab's position maps directly to a page index in showPage.
            @Override public void onTabSelected(TabLayout.Tab tab) { showPage(tab.getPosition()); }
        });
    }

    /**
     * Shows the newest activity-log entries, newest first, in a dialog.
     */
    private void showActivityLog() {
        final File logFile = new File(new File(getFilesDir(), "logs"), "log.csv");
        // A missing or zero-length log gives a toast and no dialog.
        if (!logFile.exists() || logFile.length() == 0) {
            Toast.makeText(this, "No activity logged yet.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Keep only the last 300 non-empty lines.
        final int maxEntries = 300;
        java.util.ArrayDeque<String> newest = new java.util.ArrayDeque<>();
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(logFile))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                newest.addLast(line);
                if (newest.size() > maxEntries) newest.removeFirst();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Could not read the log: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Reading the deque in descending order puts the newest entry first.
        Iterator<String> it = newest.descendingIterator();
        while (it.hasNext()) {
            String row = it.next();
            // Split on the first comma only.
            String[] cols = row.split(",", 2);
            // With limit 2 only the first comma splits, so commas in the rest survive. For
            // example, T1,"Bell 3 rang" becomes T1 on one line and Bell 3 rang under it.
            if (cols.length == 2) {
                sb.append(cols[0]).append('\n').append(cols[1].replace("\"", "").trim());
            } else {
                sb.append(cols[0]);
            }
            sb.append("\n\n");
        }

        TextView body = new TextView(this);
        body.setText(sb.toString());
        body.setTextIsSelectable(true);
        body.setTypeface(Typeface.MONOSPACE);
        body.setTextSize(12);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        body.setPadding(pad, pad, pad, pad);

        ScrollView scroller = new ScrollView(this);
        scroller.addView(body);

        new AlertDialog.Builder(this)
                .setTitle("Activity Log (" + newest.size() + " newest)")
                .setView(scroller)
                .setPositiveButton("Close", null)
                .setNeutralButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear opens a second confirmation dialog instead of deleting at once.
                        confirmClearLog(logFile);
                    }
                })
                .show();
    }

    /**
     * The status text reflects both the switch and whether the companion package is currently
     * installed.
     */
    private void updateBroadcastStatus(boolean on) {
        if (!on) {
            meghavaniBroadcastStatus.setText("Off - every bell stays on the premises.");
            return;
        }
        boolean installed;
        try {
            getPackageManager().getPackageInfo("com.renveno.meghavani", 0);
            installed = true;
        } catch (Exception e) { installed = false; }
        meghavaniBroadcastStatus.setText(installed
                ? "On - scheduled bells are offered to the Meghavani app on this device."
                : "On, but the Meghavani app is not installed - nothing will be broadcast.");
    }

    private void showCloudLogin()
    {
        // Stops before showing the dialog when there is no network, since the sync it starts needs
        // a connection.
        if(!BoardSerialHelper.isNetworkAvailable(this))
        {
            Toast.makeText(this,"No internet. Please connect and try again",Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ROBOTIC BELL CLOUD LOGIN");
        final LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText userIdField =new EditText(this);
        userIdField.setInputType(InputType.TYPE_CLASS_TEXT);
        userIdField.setHint("USER ID");
        // Both fields are prefilled from the values saved the last time OK was pressed with a user
        // ID.
        userIdField.setText(BoardSerialHelper.readPreference("CURRENT_INSTITUTIONCODE",getApplicationContext()));
        layout.addView(userIdField);
        final EditText passwordField =new EditText(this);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint("PASSWORD");
        passwordField.setText(BoardSerialHelper.readPreference("CURRENT_PASSWORD",getApplicationContext()));
        layout.addView(passwordField);
        builder.setView(layout);
        // Not cancelable, so only the OK and Cancel buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // Only a blank trimmed user ID is rejected; the password may be empty. Both
                    // values are saved before CloudSyncTask starts with the trimmed ID.
                    if(!userIdField.getText().toString().trim().equals(""))
                    {
                        BoardSerialHelper.saveSetting("CURRENT_" + "INSTITUTIONCODE",
                                userIdField.getText().toString().trim(), SettingsActivity.this);
                        BoardSerialHelper.saveSetting("CURRENT_" + "PASSWORD",
                                passwordField.getText().toString(), SettingsActivity.this);
                        new CloudSyncTask(userIdField.getText().toString().trim(),
                                                            passwordField.getText().toString(),SettingsActivity.this).execute();
                    }
                    else
                    {
                        Toast.makeText(SettingsActivity.this,"Invalid user ID",Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    // The dialog is dismissed on every path, including when an exception is
                    // caught.
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void showPage(int index) {
        // For indexes 0 to 3 exactly one page is visible; any other index hides all four.
        generalPage.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        displayPage.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        hardwarePage.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        aiPage.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        preferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);

        // Initialize UI
        setupTabs();
        bindViews();
        // Runs after bindViews, which it needs for the radio buttons and apiKeyField, and before
        // setupListeners, so ticking the saved orientation does not fire the restart listener.
        loadOrientation();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Drop the result listener and any pending timeout.
        MeghavaniResultReceiver.setListener(null);
        // Clearing the listener stops a late reply from updating views of a destroyed activity,
        // and cancelling the timeout stops its runnable from running afterwards.
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Save the API key when leaving the screen.
        saveApiKey(apiKeyField.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the field unless it is being edited
        if (apiKeyField != null && !apiKeyField.hasFocus()) {
            // Picks up any change made to the static apiKey while this screen was not in front.
            apiKeyField.setText(BoardSerialHelper.apiKey);
        }
    }

}
