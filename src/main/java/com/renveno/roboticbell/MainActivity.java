/*
 * Runs the main bell-board screen: a one-second CountDownTimer reads the clock into
 * BoardSerialHelper.DateTimeFields. On a new day, minute or hour, the timer reloads today's bell
 * entries, rings the entries due this minute, plays a one-time file due now, and refreshes the
 * header, the ticker and cloud data. Bell entries are parsed from the names of files and folders
 * under regularDir/currentSchedule. loadSchedule fills loadedEntries and the adapter rows in the
 * same time order, which checkRings and refreshScheduleView depend on. Serial lines from the USB
 * service arrive through UsbMessageHandler and can ring bells as well. Most state is shared
 * through static fields of BoardSerialHelper, which initializeDailySchedule fills before the timer
 * starts.
 */
package com.renveno.roboticbell;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.announce.Birthday;
import app.announce.CloudSyncTask;
import app.announce.CrashReporter;
import app.announce.InstitutionLogoCache;
import app.announce.ScheduleAdapter;
import app.announce.ScheduleItem;
import app.announce.ScheduleSyncClient;
import app.announce.StudentSync;
import app.announce.UpdateChecker;
import app.audio.FileUtils;
import app.audio.PlaybackTask;

import com.renveno.UsbService;
import com.renveno.customanalogclockview.CustomAnalogClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the home, announce, text-to-speech, emergency and settings views
 * wired in initializeDailySchedule; every other button gets its own listener.
 */
public class MainActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Kept between serial lines, so each handled line redraws the last battery reading even when
	 * that line carries none; it stays null until the first "BAT " line arrives.
	 */
	static String batteryInfo;
	/**
	 * Assigned in initializeDailySchedule from the current layout and written by UsbMessageHandler
	 * for every line it handles while no board write is in progress.
	 */
	static TextView statusText;

	/**
	 * Set when the binding connects and cleared on disconnect, so it is null whenever the screen
	 * is not bound to the service.
	 */
	public static UsbService usbService;
	/**
	 * Created in onCreate, before onResume binds the service, so onServiceConnected always has a
	 * handler to pass on.
	 */
	private UsbMessageHandler usbMessageHandler;

	/**
	 * Handles serial lines from the USB service on the looper of the thread that created it, which
	 * is the main thread in onCreate. It holds the screen only through a weak reference, so a
	 * finished screen can be collected while the service still holds the handler.
	 */
	private static class UsbMessageHandler extends Handler {
		private final WeakReference activityRef;

		public UsbMessageHandler(MainActivity context) {
			activityRef = new WeakReference(context);
		}

		@Override
		public void handleMessage(Message msg) {

			// Once the screen has been collected, the message is dropped without any action.
			MainActivity activity = (MainActivity) activityRef.get();
			if (activity == null) {
				return;
			}

			// Only what 0 is handled, and it carries the received line as a String in obj; all
			// other codes fall through and do nothing.
			switch (msg.what) {
				case 0: {
					try {
						String data = (String) msg.obj;
						Log.d("USART","Received:"+data);
						// Every message is passed to the helper first. While the helper reports
						// writeInProgress, no bell commands run and the status text is not updated.
						BoardSerialHelper.onBoardReply(data);
						if (!BoardSerialHelper.writeInProgress) {

							// Each bell command is matched by a fixed prefix. When ampEnabled is
							// set, no sound plays here and playRequestPending is raised in its
							// place; the same rule applies to the double and long bells below.
							if (data.startsWith("$SB;")) {

								if (!BoardSerialHelper.ampEnabled)
									MainActivity.playSingleBell(activity);
								else
									BoardSerialHelper.playRequestPending = true;
							} else if (data.startsWith("$DB;")) {
								if (!BoardSerialHelper.ampEnabled)
									MainActivity.playDoubleBell(activity);
								else
									BoardSerialHelper.playRequestPending = true;
							} else if (data.startsWith("$LB;")) {
								if (!BoardSerialHelper.ampEnabled)
									MainActivity.playLongBell(activity);
								else
									BoardSerialHelper.playRequestPending = true;
							} else if (data.startsWith("$NB;")){
								// A $NB; request within 2000 ms of the app's own $NB write is dropped.
								if (System.currentTimeMillis() - BoardSerialHelper.lastNbWriteTime < 2000)
									return;

								// The scheduled bell only plays once checkRings has chosen a
								// target with a non-empty file name.
								if (!BoardSerialHelper.ampEnabled
										&& !BoardSerialHelper.nextBell.fileName
										.isEmpty())
									new PlaybackTask(activity, 1, "").withMode(BoardSerialHelper.nextBell.mode)
											.execute(BoardSerialHelper.regularDir
													+ "/" + BoardSerialHelper.currentSchedule + "/"
													+ BoardSerialHelper.nextBell.fileName);
								else
									BoardSerialHelper.playRequestPending = true;
							} else if (data.startsWith("BAT ")) {
								// Keeps everything after the first "BAT ", so the line "BAT 87%"
								// stores "87%".
								batteryInfo = data.substring(data.indexOf(
										"BAT ") + 4);
							}
							// Runs for every handled line, not only for battery lines, and fades
							// the label in from fully transparent over 300 ms.
							statusText.setText(batteryInfo);
							statusText.setAlpha(0.0f);
							statusText.animate().alpha(1.0f).setDuration(300);

						}

					} catch (Exception ex) {
						// Any failure, including an obj that is not a String, is logged, and the
						// line is dropped.
						Log.d("Rx", ex.getMessage());
					}
				}
				break;

			}
		}
	}

	TextView institutionLabel;
	TextView welcomeLabel;
	ImageView institutionLogo;
	Switch applifierToggle;
	Switch amplifierSwitch;
	ImageButton cloudSyncButton;
	Button singleBellButton, doubleBellButton, longBellButton, nextBellButton;
	View topBar;
	View topNavBar;
	LinearLayout homeButton;
	LinearLayout announceButton;
	LinearLayout applifierLayout;
	LinearLayout emergencyButton;
	LinearLayout aiButton;

	LinearLayout settingsButton;
	LinearLayout otpLayout;
	LinearLayout youtubeLayout;
	ImageView oneTimeSchedulesImage;
	RecyclerView scheduleRecycler;
	ScheduleAdapter scheduleAdapter;
	/**
	 * Adapter rows built by loadSchedule for today, in the same order as loadedEntries.
	 */
	List schedules;
	CheckBox scheduleTitleCheck;
	Spinner scheduleSpinner;
	/**
	 * Today's PlaybackSettings in time order. loadSchedule clears and refills it on every call,
	 * and both checkRings and the next-row search in refreshScheduleView read it.
	 */
	List loadedEntries = new ArrayList();
	/**
	 * All values start at -1, so the first timer tick runs the daily, minute and hour steps at
	 * once.
	 */
	Integer lastHour = -1, lastMinute = -1, lastDay = -1, lastDate = -1;


	/**
	 * Plays db.mp3 from commonDir. If that file is missing, the rb_common directory is created
	 * again and the bundled raw sound is copied to the path built above, and then playback starts.
	 * Failures are logged, not thrown.
	 */
	public static void playDoubleBell(Context context) {
		try {

			final String fileName = BoardSerialHelper.commonDir + "/db.mp3";

			if (!BoardSerialHelper.fileExists(fileName, context)) {
				BoardSerialHelper.commonDir = BoardSerialHelper.createExternalDir("rb_common",context);
				BoardSerialHelper.copyRawToFile(R.raw.db,fileName,context);
			}

			new PlaybackTask(context, 1, "").execute(fileName);

		} catch (Exception ex) {
			Log.d("MP3Play", ex.getMessage());
		}

	}

	/**
	 * Follows the same steps as playDoubleBell, using lb.mp3 and the raw lb sound.
	 */
	public static void playLongBell(Context context) {
		try {

			final String toPlay = BoardSerialHelper.commonDir + "/lb.mp3";

			if (!BoardSerialHelper.fileExists(toPlay, context)) {
				BoardSerialHelper.commonDir = BoardSerialHelper.createExternalDir("rb_common",context);
				BoardSerialHelper.copyRawToFile(R.raw.lb,toPlay,context);
			}

			new PlaybackTask(context, 1, "").execute(toPlay);

		} catch (Exception ex) {
			Log.d("MP3Play", ex.getMessage());
		}

	}

	/**
	 * Follows the same steps as playDoubleBell, using sb.mp3 and the raw sb sound.
	 */
	public static void playSingleBell(Context context) {
		try {

			final String toPlay = BoardSerialHelper.commonDir + "/sb.mp3";

			if (!BoardSerialHelper.fileExists(toPlay, context)) {
				BoardSerialHelper.commonDir = BoardSerialHelper.createExternalDir("rb_common",context);
				BoardSerialHelper.copyRawToFile(R.raw.sb,toPlay,context);
			}

			new PlaybackTask(context, 1, "").execute(toPlay);

		} catch (Exception ex) {
			Log.d("MP3Play", ex.getMessage());
		}

	}

	/**
	 * Appends one CSV line per call to logs/log.csv in the app's private files directory and
	 * creates the folder on first use. appendLog(ctx, "Bell rung") adds a line of the form
	 * <yyyy-MM-dd HH:mm:ss>,"Bell rung" in local time. The text is placed inside the quotes as it
	 * stands. A failed write is logged and not thrown.
	 */
	public static void appendLog(Context context, String text) {
		File root = context.getApplicationContext().getFilesDir();
		File logDir = new File(root, "logs");
		if (!logDir.exists()) logDir.mkdirs();

		File logFile = new File(logDir, "log.csv");
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		String line = String.format("%s,\"%s\"\n", timestamp, text);

		try (Writer fw = new FileWriter(logFile, true)) {
			fw.append(line);
			fw.flush();
		} catch (IOException e) {
			Log.e("FileLogger", "Failed to write log", e);
		}
	}

	/**
	 * Registers LogUploadWorker as unique periodic work that runs only with a network connection.
	 * With the KEEP policy, calling this on every onCreate leaves an already queued schedule in
	 * place instead of restarting it.
	 */
	public void scheduleLogUpload(Context context){
		PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(LogUploadWorker.class, 1, TimeUnit.MINUTES).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
		WorkManager.getInstance(context).enqueueUniquePeriodicWork("HourlyLogSync", ExistingPeriodicWorkPolicy.KEEP, workRequest);
	}

	/**
	 * Passes usbMessageHandler to the service once the binding is up; this is how serial lines
	 * reach UsbMessageHandler.
	 */
	private final ServiceConnection usbServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			usbService = ((UsbService.UsbBinder)binder).getService();
			usbService.setHandler(usbMessageHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			usbService = null;
		}
	};

	public static CountDownTimer secondTimer;

	/**
	 * Dispatches the navigation views by id. Any other id that reaches this listener falls to the
	 * default branch and shows a toast.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnHome:
				openMiscellaneous();
				break;
			case R.id.btnAnnounce:
				intent = new Intent(MainActivity.this, SpeakerListActivity.class);
				startActivity(intent);
				break;
			case R.id.lytApplifier:
				intent = new Intent(MainActivity.this,
						TextToSpeechActivity.class);
				startActivity(intent);
				break;
			case R.id.btnEmergency:
				intent = new Intent(MainActivity.this, EmergencyManagementActivity.class);
				startActivity(intent);
				break;
			case R.id.btnSettings:
				intent = new Intent(MainActivity.this,
						SettingsActivity.class);
				startActivity(intent);
				break;
			default:
				Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Looked up under theclock first and then analogClock, so either layout works. It can stay
	 * null, and updateDailyHeader checks for that.
	 */
	private CustomAnalogClock aClock;

	/**
	 * Builds the screen in a fixed order. Orientation and layout come first, then the crash
	 * handler and the USB handler. Next, initializeDailySchedule loads the settings and finds the
	 * views that the rest of onCreate and the timer use. The timer and the log upload come last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String preOrientation = BoardSerialHelper.readPreference("screen_orientation",getApplicationContext());
		int layoutId;
		// Only the stored value "landscape", with surrounding spaces ignored, picks the landscape
		// layout. Any other value, including an empty one, falls back to portrait and is stored as
		// "portrait" in BoardSerialHelper.orientation.
		if ("landscape".equals((BoardSerialHelper.orientation = preOrientation).trim())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			layoutId = R.layout.activity_main;
		} else {
			BoardSerialHelper.orientation = "portrait";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			layoutId = R.layout.activity_main_portrait;
		}

		  // Read before setContentView, so the flag is already set when the layout's views are
		  // inflated. Only the exact value "YES" turns it on.
		  BoardSerialHelper.metallicClockStyle= BoardSerialHelper.readPreference(BoardSerialHelper.clockStyleKey,getApplicationContext()).equals("YES");
		setContentView(layoutId);



		//
		// Init Analog Clock
		//
		aClock = findViewById(R.id.theclock);
		if (aClock == null) {
			aClock = findViewById(R.id.analogClock);
		}

		// Keeps the display from sleeping while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//
		// Register crash reporter early
		//
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		
		try{ 
		  usbMessageHandler = new UsbMessageHandler(this);
		}catch (Exception ex) {
			Log.d("InitUSB", ex.getMessage());
		}
		

		// Must run before the code below, which uses the views and settings it assigns; for
		// example, the manual bell buttons are null until it has run.
		initializeDailySchedule();

		// Published for refreshScheduleStatic. Because the reference is weak, it does not keep a
		// finished screen alive.
		MainActivity.activityRef = new WeakReference<>(this);
		// The manual bell buttons stay hidden unless their visibility preference is exactly "YES".
		// INVISIBLE keeps the space they take in the layout.
		if (!BoardSerialHelper.manualButtonsVisible){
			singleBellButton.setVisibility(View.INVISIBLE);
			doubleBellButton.setVisibility(View.INVISIBLE);
			longBellButton.setVisibility(View.INVISIBLE);
			nextBellButton.setVisibility(View.INVISIBLE);
		}
		
		
		// Any value other than "NO", including an empty one, turns the weekday theme on.
		// applyDailyTheme has already run inside initializeDailySchedule, but the first tick calls
		// it again because lastDate starts at -1.
		BoardSerialHelper.weekdayTheme= !BoardSerialHelper.readPreference(BoardSerialHelper.weekdayThemeKey,getApplicationContext()).equals("NO");
        AnnouncementListener.getInstance().setAnnouncers(this);
        ScheduleSyncClient.getInstance().start(this);
        // A live announcement opens the call dialog, and the end of the announcement closes it.
        // showCallDialog replaces any dialog that is already open.
        AnnouncementListener.getInstance().setCallback(new AnnouncementListener.AnnouncementCallback() {
            @Override
            public void onAnnouncement(String announcer) {
                showCallDialog(announcer);
            }
            @Override
            public void onEnded() {
                dismissCallDialog();
            }
        });
        UpdateChecker.init(this);

		// A screen started again stops the timer of the one before it, so that only one timer
		// ticks and the old screen is let go.
		if (secondTimer != null) secondTimer.cancel();
		// 999999999 ms at a 1000 ms interval gives about 11.6 days of one-second ticks. The
		// callbacks run on the main thread because the timer is created there.
		secondTimer = new CountDownTimer(999999999, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				try {

					// Every later step of this tick reads the fields filled here, so all of them
					// see the same instant.
					BoardSerialHelper.fillDateFields(Calendar.getInstance());

					// Runs on the first tick and whenever the day of the month changes. It reloads
					// birthdays, sets the school name on the ticker again, re-themes the screen
					// and fetches a new thought of the day.
					if (BoardSerialHelper.DateTimeFields.day != lastDate) {

						BoardSerialHelper.todaysBirthdays = StudentSync.loadTodaysBirthdays(MainActivity.this);
						noticeTicker.setSchoolName(BoardSerialHelper.institutionName);
						lastDate = BoardSerialHelper.DateTimeFields.day;
						applyDailyTheme();
						fetchThoughtOfDay();
					}

					// In the minute step, refreshScheduleView reloads loadedEntries before
					// checkRings reads them, so a bell always uses this minute's schedule folder
					// and weekday.
					if (BoardSerialHelper.DateTimeFields.minute != lastMinute) {

						lastMinute = BoardSerialHelper.DateTimeFields.minute;
						updateDailyHeader();
						refreshScheduleView();


						// The schedule title check box acts as the master switch. When it is
						// unchecked, no bell rings, no one-time file plays and no announcement
						// scripts are processed, but the list still refreshes each minute.
						if (scheduleTitleCheck.isChecked()){
							checkRings();
							try {
								findNextOts();
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							if (BoardSerialHelper.isNetworkAvailable(MainActivity.this)){
								try {
									PaScriptGenerator.startProcessing(MainActivity.this, loadedEntries);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								// nextOtsName and nextOtsPath were just set by findNextOts. When
								// the ticker holds more than one message, the line at position 1
								// is removed first. For example, with three messages the old
								// one-time line is replaced rather than pushed down.
								String nextOtsMsg = nextOtsPath.equals("") ? "No upcoming OTS" : "Next OTS: " + nextOtsName;
								if (noticeTicker.getMessageCount() > 1) noticeTicker.removeMessage(1);
								noticeTicker.addMessage(1, nextOtsMsg);
							}
						}

						// While the amplifier switch is on, the channel-B on command is sent again
						// every minute, not only when the switch is turned on.
						if(amplifierSwitch.isChecked()) BoardSerialHelper.sendChannelBOnAsync();

						// In the hour step, needsRefresh is set and, when the device is online,
						// the one-time schedules and the notice board are pulled.
						if (BoardSerialHelper.DateTimeFields.hour != lastHour) {
							lastHour = BoardSerialHelper.DateTimeFields.hour;
							needsRefresh = true;

							if (BoardSerialHelper.isNetworkAvailable(MainActivity.this)) {
								new OTS_CloudSync(BoardSerialHelper.institutionCode,
										MainActivity.this).execute();
								fetchNoticeBoard();
							}

						}

					}

					if(applifierToggle.isChecked() && ticksSinceToggle++ > 5)
					{
						ticksSinceToggle = 0;
					}

				} catch (Exception ex) {
					Log.d("SecTimerTick", ex.getMessage());
				}
				
					try {
			            NumberFormat nf = new DecimalFormat("00");
			            // dayNames is indexed by the weekday field directly, while the days
			            // strings of entries are indexed by weekday-1. A name longer than three
			            // characters is cut to three and uppercased; shorter names are shown
			            // unchanged.
			            String dayName = BoardSerialHelper.dayNames[BoardSerialHelper.DateTimeFields.weekday];
			            if (dayName.length() > 3) {
			            	dayName = dayName.subSequence(0, 3).toString().toUpperCase();
			            }
			            
			            String currentTime = String.format("%s %s:%s:%s", dayName,
			                    nf.format(BoardSerialHelper.DateTimeFields.hour), nf.format(BoardSerialHelper.DateTimeFields.minute),
			                    nf.format(BoardSerialHelper.DateTimeFields.second));

      			
          			// An hour of 24 or more, or a minute of 60 or more, shows "--". So
          			// nextBellHour 24 with nextBellMinute 0 reads "--:00".
          			String nextHour= "--";
          			if (BoardSerialHelper.nextBellHour < 24) {
          				nextHour = nf.format(BoardSerialHelper.nextBellHour);
          			}

          			String nextMinute= "--";
          			if (BoardSerialHelper.nextBellMinute < 60) {
          				nextMinute = nf.format(BoardSerialHelper.nextBellMinute);
          			}
          			String nextbell = String.format("%s:%s", nextHour, nextMinute);
          			// Shows day/month/year as two digits each. The month field is zero-based,
          			// hence the +1, and the year appears as the year minus 2000.
          			String dateString = String.format("%s/%s/%s",
          					nf.format(BoardSerialHelper.DateTimeFields.day), nf.format(BoardSerialHelper.DateTimeFields.month + 1),
          					nf.format(BoardSerialHelper.DateTimeFields.year - 2000));
          			
          			// Layouts with separate NOW, NEXT, date and greeting fields fill those fields.
          			// Otherwise the whole line, followed by the greeting banner, goes into the
          			// check box text.
          			if (nowValue != null) {
          				nowValue.setText(currentTime);
          				nextValue.setText(nextbell);
          				dateValue.setText(dateString);
          				greetingValue.setText(greetingText);
          				scheduleTitleCheck.setText("");
          			} else {
          				scheduleTitleCheck.setText(String.format("  NOW %s    NEXT %s  %s%s", currentTime, nextbell, dateString, headerText));
          			}
          			


				} catch (Exception ex) {
					Log.d("displayNextON", ex.getMessage());
				}

				// A click on the institution name runs checkRings at once. A bell due this minute
				// still rings only once, because of the last-rung key stored in checkRings.
				institutionLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						checkRings();
					}
				});

			}

			// Scans today's entries in one pass. Entries at the current minute are gathered into
			// one playlist, and the nearest later entry becomes BoardSerialHelper.nextBell, with
			// its hour, minute and title. Example: at 09:58 (598 min), entries at 09:58 and 10:05
			// (605 min) give one due item and a next bell 7 minutes away. The starting value 9999
			// is above any same-day gap, which is at most 1439.
			private void checkRings(){
				char todayLetter = BoardSerialHelper.dayNames[BoardSerialHelper.DateTimeFields.weekday].charAt(0);

				List<PlaybackTask.PlaylistItem> dueItems = new ArrayList<>();
				StringBuilder dueNames = new StringBuilder();

				int closestDuration = 9999;
				for (Iterator iterator = MainActivity.this.loadedEntries.iterator(); iterator.hasNext(); ) {
					PlaybackSettings entry = (PlaybackSettings)iterator.next();
					// An entry counts for today when the character at weekday-1 of its days string
					// equals the first letter of today's name in dayNames.
					if (entry.days.charAt(BoardSerialHelper.DateTimeFields.weekday - 1) != todayLetter) continue;
					int timeNow = BoardSerialHelper.DateTimeFields.hour * 60 + BoardSerialHelper.DateTimeFields.minute;
					int timeCurr = entry.hour * 60 + entry.minute;
					int duration = timeCurr - timeNow;

					if (duration == 0) {
						String audioPath = BoardSerialHelper.regularDir + "/" + BoardSerialHelper.currentSchedule + "/" + entry.fileName;
						// An entry titled "Birthday Wish", ignoring case and surrounding spaces,
						// also passes bwm_<institution code>.mp3 from the private files directory
						// to its playlist item.
						String timeFilePath = entry.title.trim().equalsIgnoreCase("Birthday Wish")
								? MainActivity.this.getFilesDir() + "/bwm_" + BoardSerialHelper.institutionCode + ".mp3"
								: "";
						dueItems.add(new PlaybackTask.PlaylistItem(audioPath, entry.mode, timeFilePath));
						// The titles of entries due together are joined with " + ", and
						// withSoundEffects receives them along with the broadcast flag.
						if (dueNames.length() > 0) dueNames.append(" + ");
						dueNames.append(entry.title.trim());
					} else if (duration > 0 && duration < closestDuration) {
						BoardSerialHelper.nextBell = entry;
						closestDuration = duration;
						BoardSerialHelper.nextBellHour = entry.hour;
						BoardSerialHelper.nextBellMinute = entry.minute;
						if(timeCurr>timeNow){
							BoardSerialHelper.nextBellTitle = entry.title;
						}
						else
						{
							BoardSerialHelper.nextBellTitle = "";
						}
					}
				}

				// While paused, the next-bell fields above are still updated, but nothing rings.
				if (BoardSerialHelper.paused) return;
				if (!dueItems.isEmpty()) {
					int currentMinutes = BoardSerialHelper.DateTimeFields.hour * 60 + BoardSerialHelper.DateTimeFields.minute;
					String alreadyRung = BoardSerialHelper.readPreference("lastRingedTimeStamp", MainActivity.this);
					// The key is the two-digit day of the month followed by the four-digit minute
					// of the day. For example, day 5 at 10:05 gives "05" + "0605" = "050605". Once
					// stored as lastRingedTimeStamp, it stops a second ring in the same minute,
					// whether from a repeated call, a click on the institution name or a restarted
					// screen.
					String key = new DecimalFormat("00").format(BoardSerialHelper.DateTimeFields.day) + new DecimalFormat("0000").format(currentMinutes);
					if (!key.equals(alreadyRung)) {
						BoardSerialHelper.saveSetting("lastRingedTimeStamp", key, MainActivity.this);
						// All due entries play as one playlist. execute receives an empty path
						// here, while the due files travel in the playlist items.
						new PlaybackTask(MainActivity.this, 1, "")
								.withPlaylist(dueItems)
								.withSoundEffects(BoardSerialHelper.meghavaniBroadcast, dueNames.toString())
								.execute("");
					}
				}
			}

			@Override
			public void onFinish() {

			}
		};

		secondTimer.start();

		// Runs on every onCreate; the KEEP policy in scheduleLogUpload leaves an existing schedule
		// untouched.
		scheduleLogUpload(this);
		
	}

	boolean needsRefresh = true;

	/**
	 * Name of the last one-time file started by findNextOts, so that a second scan in the same
	 * minute does not start the file again.
	 */
	private String lastOtsFileName = "";
	/**
	 * Path of the nearest future one-time file, or empty when there is none. Like nextOtsName, it
	 * is reset at the start of every findNextOts run and read by the timer for the ticker line.
	 */
	public static String nextOtsPath = "";
	public static String nextOtsName = "";

	/**
	 * Detaches the marquee view from the shared ticker instance obtained in setupMarquee.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (noticeTicker != null) {
			noticeTicker.clearTextView();
		}

	}

	/**
	 * Releases the receiver and the service binding made in onResume, so both exist only while the
	 * screen is in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(usbReceiver);
		unbindService(usbServiceConnection);
	}

	/**
	 * Weak handle to the most recently created screen, read by refreshScheduleStatic.
	 */
	private static WeakReference activityRef;

	/**
	 * Main-thread handler used only for the delayed hide of the nav bar. That is why showNavBar
	 * and scheduleNavBarHide can clear all of its pending work.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Greeting banner built by updateDailyHeader. It is shown in the check box text on layouts
	 * without the separate time fields.
	 */
	private String headerText = "";
	/**
	 * Holds the holiday text when one applies and otherwise the time-of-day greeting; it is shown
	 * in greetingValue.
	 */
	private String greetingText = "";
	private int ticksSinceToggle = 0;
	/**
	 * Registers the USB status receiver, starts the service if needed, binds to it, and starts the
	 * board keep-alive. onPause undoes the registration and the binding.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerUsbReceiver();
		bindUsbService(UsbService.class, usbServiceConnection, null);
		BoardSerialHelper.startKeepAlive();

	}
	
	/**
	 * Colours the root layout, bell buttons, labels, header and schedule section. With the weekday
	 * theme on, the colours come from BoardSerialHelper's theme colour; otherwise fixed blue and
	 * white are used. The first child of android.R.id.content gets the background, because that
	 * container holds the inflated layout. A failure is logged through String.valueOf, which also
	 * covers a null message, and the header is refreshed either way.
	 */
	private void applyDailyTheme() {
		try {
			View root = findViewById(android.R.id.content);
			View rootContent = null;
			if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
				rootContent = ((ViewGroup) root).getChildAt(0);
			}
			
			if (BoardSerialHelper.weekdayTheme) {
				int themeColor = BoardSerialHelper.getThemeColor();
				if (rootContent != null) {
					rootContent.setBackgroundColor(BoardSerialHelper.getLighterThemeColor());
				}
				tintButton(singleBellButton, themeColor);
				tintButton(doubleBellButton, themeColor);
				tintButton(longBellButton, themeColor);
				tintButton(nextBellButton, themeColor);
				setTextColorById(R.id.lblRENVENO, themeColor);
				setTextColorById(R.id.scheduleTitle, themeColor);
				// welcomeLabel exists only in some layouts; when it is missing, the institution
				// label takes the colour instead.
				if (welcomeLabel != null) welcomeLabel.setTextColor(themeColor); else if (institutionLabel != null) institutionLabel.setTextColor(themeColor);
				tintHeaderViews(themeColor);
				applyScheduleBackground(themeColor);
				applyHeaderBackground(themeColor);
			} else {
				int defaultColor = getResources().getColor(R.color.colorBlue);
				int tintColor = Color.parseColor("#2196F3");
				if (rootContent != null) {
					rootContent.setBackgroundColor(getResources().getColor(R.color.colorWhite));
				}
				tintButton(singleBellButton, tintColor);
				tintButton(doubleBellButton, tintColor);
				tintButton(longBellButton, tintColor);
				tintButton(nextBellButton, tintColor);
				setTextColorById(R.id.lblRENVENO, defaultColor);
				setTextColorById(R.id.scheduleTitle, defaultColor);
				// With a welcome label present, the label gets topbarTagline. Without one, the
				// institution label gets colorBlue, because the assignment inside the first branch
				// never runs.
				if (welcomeLabel != null) welcomeLabel.setTextColor(defaultColor = getResources().getColor(R.color.topbarTagline)); else if (institutionLabel != null) institutionLabel.setTextColor(defaultColor);
				tintHeaderViews(getResources().getColor(R.color.topbarTagline));
				applyScheduleBackground(getResources().getColor(R.color.topbarTagline));
				applyHeaderBackground(getResources().getColor(R.color.topbarTagline));
			}
		} catch (Exception ex) {
			Log.d("applyDailyTheme", String.valueOf(ex.getMessage()));
		}
		updateDailyHeader();
	}

	/**
	 * Returns early on layouts without the NOW label. When that label exists, the NEXT label and
	 * both icons are used without null checks, so they must exist as well.
	 */
	private void tintHeaderViews(int color) {
		if (nowLabel == null) return;
		nowLabel.setTextColor(color);
		nextLabel.setTextColor(color);
		nowIcon.setColorFilter(color);
		dateIcon.setColorFilter(color);
		if (scheduleTitleCheck != null) scheduleTitleCheck.setButtonTintList(ColorStateList.valueOf(color));
	}

	/**
	 * Joins today's birthday names with ", " and skips null entries and null names; for example,
	 * names A, null and B give "A, B". It returns "" when the list is null or empty.
	 */
	private String getCelebrationNames() {
		if (BoardSerialHelper.todaysBirthdays == null || BoardSerialHelper.todaysBirthdays.isEmpty()) return "";
		StringBuilder names = new StringBuilder();
		for (Birthday entry : BoardSerialHelper.todaysBirthdays) {
			if (entry == null || entry.getName() == null) continue;
			if (names.length() > 0) names.append(", ");
			names.append(entry.getName());
		}
		return names.toString();
	}

	/**
	 * Picks the greeting from the device hour: before 12 is morning, 12 to 16 is afternoon, 17 to
	 * 20 is evening and 21 onward is night. So 16:59 gives afternoon and 17:00 gives evening.
	 */
	private void updateDailyHeader() {
		try {
			int timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			String dayGreeting;
			if (timeOfDay < 12) dayGreeting = "Good Morning";
			else if (timeOfDay < 17) dayGreeting = "Good Afternoon";
			else if (timeOfDay < 21) dayGreeting = "Good Evening";
			else dayGreeting = "Good Night";

			// The banner starts with a middle-dot separator because the timer appends it directly
			// after the date. A holiday greeting, when present, comes before the time-of-day
			// greeting, and birthday names follow a party emoji.
			StringBuilder banner = new StringBuilder("  \u00B7  ");
			HolidayGreetings.Greeting holiday = HolidayGreetings.getTodayGreeting();
			if (holiday != null) {
				banner.append(holiday.text).append("  \u00B7  ");
			}
			banner.append(dayGreeting);
			this.greetingText = holiday != null ? holiday.text : dayGreeting;
			String celebrations = getCelebrationNames();
			if (!celebrations.isEmpty()) {
				banner.append("   \uD83C\uDF89 ").append(celebrations);
			}
			headerText = banner.toString();

			// The clock's own header is cleared, and the banner is shown through the check box or
			// the greeting field instead.
			if (aClock != null) aClock.setHeaderText("");
		} catch (Exception ex) {
			Log.d("updateDailyHeader", String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Listens for the five USB status actions that usbReceiver turns into toasts. The receiver is
	 * registered as not exported.
	 */
	private void registerUsbReceiver() {
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED");
		filters.addAction("com.felhr.usbservice.NO_USB");
		filters.addAction("com.felhr.usbservice.USB_DISCONNECTED");
		filters.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED");
		filters.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
		ContextCompat.registerReceiver(this, usbReceiver, filters, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Starts the service only when UsbService.serviceConnected is false, copying each extra
	 * through getString, so non-string values arrive as null. It then always binds with
	 * BIND_AUTO_CREATE, so a connection exists even when the start was skipped. onResume passes no
	 * extras.
	 */
	private void bindUsbService(Class<?> service, ServiceConnection connection, Bundle extras)
	{

		if (!UsbService.serviceConnected) {
			Intent startService = new Intent(this, service);
			if (extras != null && !extras.isEmpty()) {
				Set<String> keys = extras.keySet();
				for (String key : keys) {
					//get the string data from bundle
					String extra = extras.getString(key);
					// add it to the intent
					startService.putExtra(key,extra);
				}
			}
			startService(startService);
		}

		Intent bindingIntent = new Intent(this,service);
		bindService(bindingIntent, connection,Context.BIND_AUTO_CREATE);

	}

	/**
	 * Maps each status action to a short toast; any action it does not recognise is ignored.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data;
			switch (intent.getAction()){
				case "com.felhr.usbservice.USB_PERMISSION_GRANTED": // USB PERMISSION GRANTED
					data = "USB Ready";
					break;
				case "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED": // USB PERMISSION NOT GRANTED
					data = "USB Permission not granted";
					break;
				case "com.felhr.usbservice.NO_USB": // NO USB CONNECTED
					data = "No USB connected";
					break;
				case "com.felhr.usbservice.USB_DISCONNECTED": // USB DISCONNECTED
					data = "USB disconnected";
					break;
				case "com.felhr.usbservice.USB_NOT_SUPPORTED": // USB NOT SUPPORTED
					data = "USB device not supported";
					break;
				default:
					return;
			}

			Toast.makeText(context, data, Toast.LENGTH_SHORT).show();

		}
	};
	ImageView dateIcon;

	ImageView nowIcon;

	TextView greetingValue;

	TextView dateValue;

	TextView nextValue;

	/**
	 * Separate fields for the time, next bell, date and greeting. When nowValue is null, the timer
	 * uses the compact check box text instead.
	 */
	TextView nowValue;



	/**
	 * First checks for a network connection and a stored institution code. It then asks for
	 * confirmation before CloudSyncTask downloads the bundle with the stored code and password.
	 * Cancelling leaves the device's schedules as they are.
	 */
	private void syncAllSchedules() {

		if (!BoardSerialHelper.isNetworkAvailable(this)) {
			Toast.makeText(this, "No internet. Please connect and try again", Toast.LENGTH_LONG).show();
			return;
		}

		final String institutionCode = BoardSerialHelper.readPreference("CURRENT_INSTITUTIONCODE", getApplicationContext());
		final String password = BoardSerialHelper.readPreference("CURRENT_PASSWORD", getApplicationContext());

		if (institutionCode == null || institutionCode.trim().isEmpty()) {
			Toast.makeText(this, "No institution set. Do a Cloud Login in Settings first.", Toast.LENGTH_LONG).show();
			return;
		}

		new AlertDialog.Builder(this)
				.setTitle("Sync All")
				.setMessage("Download all schedules as one bundle and replace the current set on this device?")
				.setPositiveButton("Sync", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						new CloudSyncTask(institutionCode, password, MainActivity.this).execute();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * Stacks a filled layer under a transparent layer with a one-dp stroke. The border layer is
	 * pushed two dp outside the bounds on the left, top and right, but not at the bottom, so only
	 * the bottom line of the stroke shows. At density 2, the stroke is 2 px and the inset is -4
	 * px.
	 */
	private Drawable createBorderDrawable(int fillColor, int borderColor) {
		GradientDrawable fill = new GradientDrawable();
		fill.setColor(fillColor);

		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		float density = getResources().getDisplayMetrics().density;
		border.setStroke(Math.round(density), borderColor);

		LayerDrawable layers = new LayerDrawable(new Drawable[]{fill, border});
		int inset = -Math.round(2 * density);
		layers.setLayerInset(1, inset, inset, inset, 0);
		return layers;
	}

	/**
	 * Skips a missing button or a button without a background. mutate gives the button its own
	 * drawable state, so the tint does not reach other views that share the same background
	 * resource. SRC_ATOP paints the colour over the drawable's opaque pixels.
	 */
	private void tintButton(Button button, int color) {
		if (button == null || button.getBackground() == null) return;
		Drawable bg = button.getBackground().mutate();
		bg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		button.setBackground(bg);
	}

	/**
	 * Derives a fill shade and a border shade from the colour using BoardSerialHelper.lighten with
	 * factors 0.80 and 0.55. Each bar gets its own drawable instance, because one Drawable cannot
	 * serve two views.
	 */
	private void applyHeaderBackground(int color) {
		if (topBar == null) return;
		int fill = BoardSerialHelper.lighten(color, 0.80f);
		int border = BoardSerialHelper.lighten(color, 0.55f);
		Drawable bg = createBorderDrawable(fill, border);
		topBar.setBackground(bg);
		if (topNavBar != null) {
			topNavBar.setBackground(createBorderDrawable(fill, border));
		}
	}

	/**
	 * Gives the schedule section a rounded background with 24 dp corners in the given colour, then
	 * rebinds the list rows. Layouts without the section are skipped.
	 */
	private void applyScheduleBackground(int color) {
		View scheduleSection = findViewById(R.id.scheduleSection);
		if (scheduleSection == null) return;
		float radius = 24 * getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(radius);
		bg.setColor(color);
		scheduleSection.setBackground(bg);
		if (scheduleAdapter != null) scheduleAdapter.notifyDataSetChanged();
	}

	/**
	 * Ignores ids that are missing from the current layout or that do not name a TextView.
	 */
	private void setTextColorById(int viewId, int color) {
		View v = findViewById(viewId);
		if (v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
	}

	/**
	 * Shared ticker instance from MarqueeText.getInstance, attached to this screen's marquee view
	 * in setupMarquee. Message positions 1 and 2 hold the one-time schedule line and the thought
	 * of the day.
	 */
	private MarqueeText noticeTicker;

	// Meghavani incoming-call UI state.
	private AlertDialog callDialog;

	/**
	 * Builds a dialog with the announcer's name, a status line and an elapsed-time readout. A null
	 * name shows "Unknown announcer", and the method does nothing while the screen is finishing.
	 */
	private void showCallDialog(String announcer) {
		if (isFinishing()) return;

		dismissCallDialog();

		final int padding = (int) (20 * getResources().getDisplayMetrics().density);
		final LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(padding, padding, padding, padding / 2);

		final TextView who = new TextView(this);
		who.setText(announcer != null ? announcer : "Unknown announcer");
		who.setTextSize(22);
		who.setTypeface(null, Typeface.BOLD);
		body.addView(who);

		final TextView state = new TextView(this);
		state.setText("Live announcement playing on speakers");
		body.addView(state);

		final TextView elapsed = new TextView(this);
		elapsed.setTextSize(18);
		elapsed.setPadding(0, padding / 2, 0, 0);
		body.addView(elapsed);

		// The dialog cannot be cancelled, so back presses and outside taps leave it open. HANG UP
		// acknowledges the current announcement, while HIDE only closes the dialog.
		callDialog = new AlertDialog.Builder(this)
				.setTitle("\uD83D\uDCE2 Call in progress")
				.setView(body)
				.setCancelable(false)
				.setPositiveButton("HANG UP", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnnouncementListener.getInstance().acknowledgeCurrent();
					}
				})
				.setNegativeButton("HIDE", null)
				.create();
		callDialog.show();

		// Tick the elapsed-time readout once a second while the dialog is showing.
		elapsed.post(new Runnable() {
			@Override
			public void run() {
				// Stops rescheduling once the dialog is gone or the field is null. With a start
				// time 125 s ago, the readout shows "Connected  02:05"; a start time of 0 or less
				// shows 00:00.
				if (callDialog == null || !callDialog.isShowing()) return;
				long now = System.currentTimeMillis();
				long start = AnnouncementListener.getInstance().getStartTime();
				long seconds = start > 0 ? (now - start) / 1000 : 0;
				elapsed.setText(String.format(java.util.Locale.US,
						"Connected  %02d:%02d", seconds / 60, seconds % 60));
				elapsed.postDelayed(this, 1000);
			}
		});
	}

	/**
	 * Clearing the field after dismissal is what ends the elapsed-time loop in showCallDialog. A
	 * failure to dismiss is ignored.
	 */
	private void dismissCallDialog() {
		if (callDialog != null) {
			try {
				callDialog.dismiss();
			} catch (Exception ignored) {}
			callDialog = null;
		}
	}

	/**
	 * Connects the marquee view to the shared ticker and shows cached notice messages at once,
	 * before any fetch. setSelected(true) is what lets a TextView marquee scroll. A long press
	 * starts a one-time schedule sync and a notice-board fetch without waiting for the hourly
	 * step.
	 */
	private void setupMarquee() {
		marquee = findViewById(R.id.txtMarquee);
		marquee.setSelected(true);

		// Get the manager and attach the view
		noticeTicker = MarqueeText.getInstance();
		noticeTicker.attachTextView(marquee);
		noticeTicker.setSchoolName(BoardSerialHelper.institutionName);

		// Load cached notice-board entries
		List<String> cached = readNoticeCache();
		if (!cached.isEmpty()) {
			noticeTicker.setMessages(cached);
		}

		// Click → open Miscellaneous activity
		marquee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MiscellaneousActivity.class));
			}
		});
		marquee.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				new OTS_CloudSync(BoardSerialHelper.institutionCode,
						MainActivity.this).execute();
				fetchNoticeBoard();
				return false;
			}
		});
		fetchThoughtOfDay();


	}

	/**
	 * Places the result at ticker position 2, replacing an existing line there. A null or empty
	 * thought, or a missing ticker, changes nothing.
	 */
	private void fetchThoughtOfDay() {
		PaScriptGenerator.fetchThoughtOfDay(this, new PaScriptGenerator.ThoughtCallback() {
			@Override
			public void onThought(String thought) {
				if (noticeTicker == null || thought == null || thought.isEmpty()) return;
				String line = "\uD83D\uDCA1 Thought for the day: " + thought;
				if (noticeTicker.getMessageCount() > 2) {
					noticeTicker.removeMessage(2);
				}
				noticeTicker.addMessage(2, line);
			}
		});
	}

	// ------------------------------------------------------------------ Cache helpers

	private List<String> readNoticeCache() {
		// Returns one message per non-blank line of notice_cache.txt. A missing or unreadable file
		// gives an empty list.
		List<String> list = new ArrayList<>();
		try {
			File file = new File(getFilesDir(), "notice_cache.txt");
			if (!file.exists()) return list;

			FileInputStream fis = openFileInput("notice_cache.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = br.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					list.add(line);
				}
			}
			br.close();
		} catch (Exception e) {
			Log.e("NoticeBoard", "File Read Error: " + e.getMessage());
		}
		return list;
	}

	/**
	 * Rewrites the whole cache with one message per line. Line breaks inside a message become
	 * spaces so that each message stays on a single line.
	 */
	private void writeNoticeCache(List<String> list) {
		try {
			FileOutputStream fos = openFileOutput("notice_cache.txt", MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			for (String s : list) {
				osw.write(s.replace("\n", " ") + "\n");
			}
			osw.close();
			fos.close();
		} catch (Exception e) {
			Log.e("NoticeBoard", "File Write Error: " + e.getMessage());
		}
	}

	/**
	 * Runs on a new background thread. It sends a GET for the institution's notice board with 10 s
	 * connect and read timeouts, reads the whole body, and collects the "messages" field of each
	 * entry in the "msgs" array. Any failure, including a timeout or malformed JSON, is logged,
	 * and the cache and ticker stay unchanged.
	 */
	private void fetchNoticeBoard() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String urlStr = BoardSerialHelper.appBaseUrl + "getnoticeboard.php?instcode=" + BoardSerialHelper.institutionCode;
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);

					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;

					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();

					final List<String> fetchedMsgs = new ArrayList<>();

					JSONObject json = new JSONObject(sb.toString());
					int success = json.optInt("success");

					// Without success 1, the list stays empty. An empty list differs from a
					// non-empty cache, so in that case the cache and the ticker are cleared.
					if (success == 1) {
						JSONArray msgsArray = json.getJSONArray("msgs");
						for (int i = 0; i < msgsArray.length(); i++) {
							JSONObject message = msgsArray.getJSONObject(i);
							fetchedMsgs.add(message.getString("messages"));
						}
					}

					// Only a difference from the cache rewrites the file and the ticker, so an
					// unchanged board leaves both untouched.
					List<String> cachedMsgs = readNoticeCache();

					if (!fetchedMsgs.equals(cachedMsgs)) {
						Log.d("NoticeBoard", "New data found. Updating Cache and UI.");

						writeNoticeCache(fetchedMsgs);

						// The ticker is updated on the main thread, since this code runs on the
						// background thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (noticeTicker != null) {
									noticeTicker.setMessages(fetchedMsgs);
								}
							}
						});
					} else {
						Log.d("NoticeBoard", "Data identical. No UI update needed.");
					}

				} catch (Exception e) {
					Log.e("NoticeBoard", "Fetch Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	TextView marquee;

	/**
	 * Puts the hover listener on every view inside both bars, because hover events go to the
	 * innermost view under the pointer. A click on the top bar toggles the nav bar. If either bar
	 * is missing from the layout, nothing is wired.
	 */
	private void setupTopBarHover(){
		topBar  = findViewById(R.id.topBar);
		topNavBar = findViewById(R.id.topNavBar);
		if(topBar==null||topNavBar==null)return;
		View.OnHoverListener hover=(v,event)->onBarHover(v,event);
		setHoverListenerRecursive(topBar,hover);
		setHoverListenerRecursive(topNavBar,hover);
		topBar.setOnClickListener(v->onTopBarClick(v));
	}

	/**
	 * Entering or moving over any bar view shows the nav bar. Leaving a view schedules a hide only
	 * when the pointer's screen Y lies outside both bars, so moving between child views does not
	 * close the bar. Returning false leaves the event to the view's own handling.
	 */
	private boolean onBarHover(View view,MotionEvent event){
		switch(event.getActionMasked()){
			case MotionEvent.ACTION_HOVER_ENTER:
			case MotionEvent.ACTION_HOVER_MOVE:
				showNavBar();
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				if (!isTouchInsideBars(event.getRawY())) {
					scheduleNavBarHide();
				}
				break;
		}
		return false;
	}

	private void onTopBarClick(View view){
		if(topNavBar.getVisibility()==View.VISIBLE){
			hideTopNavBar();
		}
		else {
			showNavBar();
		}
	}

	/**
	 * Cancels any pending hide first, so hovering back in time keeps the bar open. If the bar is
	 * hidden, it moves from one bar height above its place down into position while fading in over
	 * 180 ms.
	 */
	private void showNavBar(){
		if(topNavBar==null)return;
		uiHandler.removeCallbacksAndMessages(null);
		if(topNavBar.getVisibility()==View.VISIBLE) return;
		topNavBar.setAlpha(0f);
		topNavBar.setTranslationY(-topNavBar.getHeight());
		topNavBar.setVisibility(View.VISIBLE);
		topNavBar.animate().alpha(1f).translationY(0).setDuration(180).start();
	}

	/**
	 * Replaces any pending hide with a single new one; nothing is scheduled when the bar is
	 * already hidden.
	 */
	private void scheduleNavBarHide(){
		if(topNavBar==null||topNavBar.getVisibility()!=View.VISIBLE)return;
		// Hide after a 400ms delay
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler.postDelayed(()->hideTopNavBar(),400);
	}

	/**
	 * Slides the bar up by its own height and fades it out over 160 ms, then sets it GONE so that
	 * it takes no layout space.
	 */
	private void hideTopNavBar(){
		if(topNavBar==null||topNavBar.getVisibility()!=View.VISIBLE)return;
		topNavBar.animate()
				.alpha(0f)
				.translationY(-topNavBar.getHeight())
				.setDuration(160)
				.withEndAction(()->hideNavBarNow())
				.start();
	}

	private void hideNavBarNow(){
		topNavBar.setVisibility(View.GONE);
	}

	/**
	 * Checks only the vertical range, from the top edge of the top bar down to its bottom,
	 * extended by the nav bar's height while the nav bar is visible. For example, a top bar at y 0
	 * with height 80 and a visible 60-px nav bar give 0 to 140.
	 */
	private boolean isTouchInsideBars(float touchRawY){
		if(topBar==null||topNavBar==null) return false;
		int[] barLocation = new int[2];

		topBar.getLocationOnScreen(barLocation);
		int topBarBottom=barLocation[1]+topBar.getHeight();
		int bottomBound=topBarBottom;

		if(topNavBar.getVisibility()==View.VISIBLE)
		{
			bottomBound=bottomBound+topNavBar.getHeight();
		}
		return touchRawY>=barLocation[1]&&
				touchRawY<=bottomBound;
	}

	/**
	 * Walks the whole view tree depth-first and sets the same listener on the root and on every
	 * descendant.
	 */
	private void setHoverListenerRecursive(View view,View.OnHoverListener listener){
		view.setOnHoverListener(listener);
		if(view instanceof ViewGroup){
			ViewGroup parent=(ViewGroup)view;
			for (int i=0;i<parent.getChildCount(); ++i){
				setHoverListenerRecursive(parent.getChildAt(i),listener);
			}
		}
	}


	private void openMiscellaneous() {
		Intent intent = new Intent(MainActivity.this,MiscellaneousActivity.class);
		startActivity(intent);

	}

	/**
	 * Lists each subdirectory of regularDir as a selectable schedule and preselects the one saved
	 * as CURRENT_SCHEDULE. It then shows the institution name and the cached logo. A failed
	 * listing shows a toast, and the label is still set afterwards.
	 */
	private void populateScheduleSpinner() {

		try {
			File[] files = null;

			File root = new File(BoardSerialHelper.regularDir);
			files = root.listFiles();

			String earlierSelected = "";
			List allTargetList = new ArrayList();

			BoardSerialHelper.currentSchedule = BoardSerialHelper.readPreference("CURRENT_SCHEDULE", getApplicationContext());

			if (files != null)
				for (File file : files) {
					if (file.isDirectory()) {
						String name = file.getName();
						allTargetList.add(name);
						if (name.equals(BoardSerialHelper.currentSchedule)) {
							earlierSelected = name;
						}
					}
				}

			// An empty or unreadable regularDir still yields one entry, "DEFAULT", so the spinner
			// always has an item.
			if (allTargetList.size() < 1) {
				allTargetList.add("DEFAULT");
			}

			final ArrayAdapter arrayAdapter = new ArrayAdapter(MainActivity.this,
					android.R.layout.simple_spinner_dropdown_item, allTargetList);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			scheduleSpinner.setAdapter(arrayAdapter);

			// If the saved schedule's folder no longer exists, the first item is selected.
			if (!earlierSelected.equals("")) {
				int spinnerPosition = arrayAdapter.getPosition(earlierSelected);
				scheduleSpinner.setSelection(spinnerPosition);

			} else {
				scheduleSpinner.setSelection(0);
			}

		} catch (Exception e) {
			Toast.makeText(this, "Ring Schedule List Load Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();

		}

		BoardSerialHelper.institutionName = BoardSerialHelper.readPreference("CURRENT_INSTITUTION",
				getApplicationContext());

		// Layouts with a separate welcome label show only the uppercased name; otherwise "
		// WELCOMES YOU" is appended to it.
		if (welcomeLabel != null) {
			institutionLabel.setText(BoardSerialHelper.institutionName.toUpperCase());
		} else {
			institutionLabel.setText(BoardSerialHelper.institutionName.toUpperCase() + " WELCOMES YOU");
		}
		InstitutionLogoCache.showCachedLogo(this, institutionLogo);


	}

	TextView nextLabel;
	TextView nowLabel;

	/**
	 * Loads saved settings into BoardSerialHelper, resolves the storage folders, raises the media
	 * volume, and then finds and wires every view. The three try blocks are independent, so a
	 * failure in one does not skip the others.
	 */
	private void initializeDailySchedule() {

		try {
			BoardSerialHelper.lastBluetoothDevice = BoardSerialHelper.readPreference("BT_LASTDEVICE", getApplicationContext());
			BoardSerialHelper.applifierEnabled = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
					.getBoolean("APPLIFIER_ENABLED", false);
			BoardSerialHelper.institutionCode = BoardSerialHelper.readPreference("CURRENT_INSTITUTIONCODE", getApplicationContext());
			BoardSerialHelper.institutionName = BoardSerialHelper.readPreference("CURRENT_INSTITUTION", getApplicationContext());
			BoardSerialHelper.institutionAddress = BoardSerialHelper.readPreference("CURRENT_INSTITUTIONADDRESS", getApplicationContext());
			BoardSerialHelper.currentSchedule = BoardSerialHelper.readPreference("CURRENT_SCHEDULE", getApplicationContext());
			BoardSerialHelper.institutionPassword = BoardSerialHelper.readPreference("CURRENT_PASSWORD", getApplicationContext());
			BoardSerialHelper.apiKey = BoardSerialHelper.readPreference(BoardSerialHelper.apiKeyParamName, getApplicationContext());
			BoardSerialHelper.amplifierId = BoardSerialHelper.readPreference(BoardSerialHelper.amplifierIdKey, getApplicationContext());

			// Each of the four endpoint URLs keeps BoardSerialHelper's existing value unless a
			// non-empty preference overrides it.
			String geminiUrl = BoardSerialHelper.readPreference("gemini_api_url", getApplicationContext());
			if (!geminiUrl.isEmpty()) {
				BoardSerialHelper.geminiUrl = geminiUrl;
			}
			String openAiUrl = BoardSerialHelper.readPreference("openai_url", getApplicationContext());
			if (!openAiUrl.isEmpty()) {
				BoardSerialHelper.openAiUrl = openAiUrl;
			}
			String anthropicUrl = BoardSerialHelper.readPreference("anthropic_url", getApplicationContext());
			if (!anthropicUrl.isEmpty()) {
				BoardSerialHelper.anthropicUrl = anthropicUrl;
			}
			String groqUrl = BoardSerialHelper.readPreference("groq_url", getApplicationContext());
			if (!groqUrl.isEmpty()) {
				BoardSerialHelper.groqUrl = groqUrl;
			}

			BoardSerialHelper.usePublicRegular = BoardSerialHelper.readPreference("USE_PUBLIC_rb_regular", getApplicationContext());
			// Resolves the storage folders once; every schedule path, common sound path and
			// one-time file path is built from them.
			BoardSerialHelper.commonDir = BoardSerialHelper.getStorageDir("rb_common", this);
			BoardSerialHelper.regularDir = BoardSerialHelper.getStorageDir("rb_regular", this);
			BoardSerialHelper.otsDir = BoardSerialHelper.getStorageDir("ots", this);
			BoardSerialHelper.apiKey = BoardSerialHelper.readPreference(BoardSerialHelper.apiKeyParamName, getApplicationContext());

			// Empty preferences fall back to defaults: a speech speed of "50" and a fixed default
			// model name. The manual buttons need exactly "YES", while the broadcast flag is on
			// unless the value is exactly "NO".
			if ((BoardSerialHelper.speechSpeed = BoardSerialHelper.readPreference(BoardSerialHelper.speechSpeedKey,
					getApplicationContext())).isEmpty()) {
				BoardSerialHelper.speechSpeed = "50";
			}
			BoardSerialHelper.manualButtonsVisible = BoardSerialHelper.readPreference(BoardSerialHelper.buttonsVisibilityKey,
					getApplicationContext()).equals("YES");
			BoardSerialHelper.meghavaniBroadcast = !"NO".equals(BoardSerialHelper.readPreference("meghavani_broadcast",
					getApplicationContext()));
			if ((BoardSerialHelper.defaultLlmModel = BoardSerialHelper.readPreference(BoardSerialHelper.defaultLlmModelKey,
					getApplicationContext())).isEmpty()) {
				BoardSerialHelper.defaultLlmModel = "Gemini";
			}
		} catch (Exception ex) {
			Log.d("init", ex.getMessage());
		}

		try {
			// When no MAC_ADDRESS is stored, the Wi-Fi MAC address is read and saved once; later
			// starts reuse the stored value.
			if ((BoardSerialHelper.bellText = BoardSerialHelper.readPreference("MAC_ADDRESS", this)).equals("")) {
				BoardSerialHelper.saveSetting("MAC_ADDRESS",
						BoardSerialHelper.bellText = BoardSerialHelper.getWifiMacAddress(this), this);
			}
			BoardSerialHelper.bellLabel = FileUtils.readFileText(BoardSerialHelper.commonDir + "/license.txt");
		} catch (Exception ex) {
			Log.d("init", ex.getMessage());
		}

		try {
			// Sets the music stream to its maximum volume; flags 0 means no volume UI is shown.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		} catch (Exception ex) {
			Log.d("VolumeFull", ex.getMessage());
		}

		// Runs after institutionName has been loaded above, because setupMarquee shows that name
		// on the ticker.
		setupMarquee();

		oneTimeSchedulesImage = findViewById(R.id.imgOneTimeSchedules);
		homeButton = findViewById(R.id.btnHome);
		homeButton.setOnClickListener(this);
		announceButton = findViewById(R.id.btnAnnounce);
		announceButton.setOnClickListener(this);
		applifierLayout = findViewById(R.id.lytApplifier);
		applifierLayout.setOnClickListener(this);
		emergencyButton = findViewById(R.id.btnEmergency);
		emergencyButton.setOnClickListener(this);
		aiButton = findViewById(R.id.btnAI);
		aiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, AIActivity.class);
				startActivity(intent);
			}
		});
		settingsButton = findViewById(R.id.btnSettings);
		settingsButton.setOnClickListener(this);

		scheduleRecycler = findViewById(R.id.recycler);
		scheduleRecycler.setHasFixedSize(true);
		scheduleRecycler.setLayoutManager(new LinearLayoutManager(this));
		scheduleTitleCheck = findViewById(R.id.scheduleTitle);
		nowValue = findViewById(R.id.txtNowValue);
		nextValue = findViewById(R.id.txtNextValue);
		dateValue = findViewById(R.id.txtDateValue);
		greetingValue = findViewById(R.id.txtGreetingValue);
		nowLabel = findViewById(R.id.lblNow);
		nextLabel = findViewById(R.id.lblNext);
		nowIcon = findViewById(R.id.icoNow);
		dateIcon = findViewById(R.id.icoDate);
		// Starts checked, so the timer rings bells from launch. Unchecking the box turns it red
		// and stops scheduled bells and one-time files.
		scheduleTitleCheck.setChecked(true);

		scheduleTitleCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (scheduleTitleCheck.isChecked()) {
					scheduleTitleCheck.setTextColor(getResources().getColor(R.color.colorBlue));
					scheduleTitleCheck.setBackgroundColor(Color.TRANSPARENT);
				} else {
					scheduleTitleCheck.setBackgroundColor(Color.RED);
					scheduleTitleCheck.setTextColor(getResources().getColor(R.color.Black));
				}
			}
		});

		singleBellButton = findViewById(R.id.singlebell);
		doubleBellButton = findViewById(R.id.doublebell);
		longBellButton = findViewById(R.id.longbell);
		nextBellButton = findViewById(R.id.nextbell);
		singleBellButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				playSingleBell(MainActivity.this);
			}
		});

		doubleBellButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				playDoubleBell(MainActivity.this);
			}
		});

		longBellButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				playLongBell(MainActivity.this);
			}
		});

		nextBellButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view)
			{
				playSchedule(MainActivity.this);
			}

			// Plays BoardSerialHelper.nextBell from the active schedule folder in its mode. Before
			// checkRings has chosen a next bell, it uses whatever nextBell currently holds.
			private void playSchedule(MainActivity context)
			{
				new PlaybackTask(MainActivity.this, 1, "").withMode(BoardSerialHelper.nextBell.mode)
						.execute(BoardSerialHelper.regularDir + "/" + BoardSerialHelper.currentSchedule + "/" +
								BoardSerialHelper.nextBell.fileName);
			}
		});

		statusText = findViewById(R.id.txtBatInfo);
		scheduleSpinner = findViewById(R.id.spnSchedule);
		institutionLabel = findViewById(R.id.lblInstitution);
		welcomeLabel = findViewById(R.id.lblWelcome);
		institutionLogo = findViewById(R.id.imgInstitutionLogo);
		// setupTopBarHover assigns topBar and topNavBar, which applyHeaderBackground needs when
		// applyDailyTheme runs at the end of this method.
		setupTopBarHover();
		populateScheduleSpinner();

		scheduleSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
											   int pos, long id) {
						// Store the selected schedule and reload it
						String selData = scheduleSpinner.getSelectedItem().toString();
						// The choice is saved and then read back, so currentSchedule holds exactly
						// the stored value.
						BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", selData,
								getApplicationContext());
						BoardSerialHelper.currentSchedule = BoardSerialHelper.readPreference("CURRENT_SCHEDULE",
								getApplicationContext());
						// The reload selects the next bell's row, as each minute's reload does; the next
						// tick redoes the minute's work, so NEXT and the next bell follow the choice.
						refreshScheduleView();
						lastMinute = -1;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		applifierToggle = findViewById(R.id.swApplifier);

		// The saved state is applied before the listener is attached, so restoring it neither
		// rewrites the preference nor shows a toast.
		applifierToggle.setTag("INIT");
		applifierToggle.setChecked(BoardSerialHelper.applifierEnabled);
		applifierToggle.setTag(null);
		applifierToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("APPLIFIER_ENABLED", isChecked);
				editor.commit();
				Toast.makeText(MainActivity.this, isChecked ? "Applifier Listening" : "Applifier Off", Toast.LENGTH_SHORT).show();
			}
		});

		amplifierSwitch = findViewById(R.id.amplifier_switch);
		// Turning the switch on sends the channel-B on command at once, and the timer sends it
		// again each minute; turning it off sends the off command.
		amplifierSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                BoardSerialHelper.sendChannelBOnAsync();
                Toast.makeText(MainActivity.this, "Amplifier On", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "Amplifier Off", Toast.LENGTH_SHORT).show();
                BoardSerialHelper.sendChannelBOffAsync();
            }
        });

		// Opens the confirmation for a full schedule download through syncAllSchedules.
		cloudSyncButton = findViewById(R.id.imgCloudSync);
		cloudSyncButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				syncAllSchedules();
			}
		});

		oneTimeSchedulesImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openMiscellaneous();
			}

		});

		otpLayout = findViewById(R.id.layoutOtp);
		otpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, OneTimeSchedulesActivity.class));
			}
		});


		youtubeLayout = findViewById(R.id.btnYoutube);
		youtubeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.youtube.com"));
				startActivity(intent);
			}
		});

		// Meghavani – tap to show the active call or launch the Meghavani app,
		// long-press to see how many announcers are configured.
		View meghavaniButton = findViewById(R.id.btnMeghavani);
		// The announcer button exists only in some layouts. A tap reopens the call dialog during
		// an active announcement. Otherwise it launches the announcer app by package name, or
		// opens a web page when that app is not installed.
		if (meghavaniButton != null) {
			meghavaniButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AnnouncementListener.getInstance().isActive()) {
						// Already on a call – show the call indicator.
						showCallDialog(AnnouncementListener.getInstance().getCurrentTitle());
					} else {
						android.content.Intent launch = getPackageManager()
								.getLaunchIntentForPackage("com.renveno.meghavani");
						if (launch != null) {
							startActivity(launch);
						} else {
							startActivity(new android.content.Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("https://meghavani.example/")));
						}
					}
				}
			});
			meghavaniButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The count comes from AnnouncementListener.loadAnnouncerIds; a count of zero
					// points the user to Settings.
					int n = AnnouncementListener.loadAnnouncerIds(MainActivity.this).size();
					Toast.makeText(MainActivity.this, n == 0
									? "Meghavani: no announcers configured (see Settings)"
									: "Meghavani: listening for " + n + " announcer(s)",
							Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}

		// Applies the theme now that every view it colours has been found.
		applyDailyTheme();
	}

	/**
	 * Lets other classes reload the list on the main thread through the weak screen reference. It
	 * does nothing when no screen exists or the screen has been collected.
	 */
	public static void refreshScheduleStatic() {
		if (activityRef == null) return;
		MainActivity activity = (MainActivity) activityRef.get();
		if (activity == null) return;
		activity.runOnUiThread(() -> activity.refreshScheduleView());
	}

	/**
	 * Reloads today's rows from the active schedule folder into a new adapter and switches between
	 * the list and the empty text. It then highlights the first entry strictly later than now and
	 * scrolls to it. Because rows and loadedEntries share the same order, index j picks the
	 * matching row.
	 */
	private void refreshScheduleView() {
		schedules = loadSchedule(BoardSerialHelper.regularDir
				+ "/" + BoardSerialHelper.currentSchedule);

		scheduleAdapter = new ScheduleAdapter(schedules,
				getBaseContext());
		scheduleRecycler.setAdapter(scheduleAdapter);
		updateNoSchedulesText();

		int currTime = BoardSerialHelper.DateTimeFields.hour * 60 + BoardSerialHelper.DateTimeFields.minute;
		int nextIndex = -1;
		char todayLetter = BoardSerialHelper.dayNames[BoardSerialHelper.DateTimeFields.weekday].charAt(0);
		// With entries at 08:00, 09:30 and 11:00 and the time now 09:30, the 11:00 entry at index
		// 2 is chosen, because an entry at the current minute is not later than now.
		for(int j=0;j<loadedEntries.size();j++ ) {
			PlaybackSettings entry = (PlaybackSettings) loadedEntries.get(j);
			int entryTime = entry.hour * 60 + entry.minute;
			try {
				if (entry.days.charAt(BoardSerialHelper.DateTimeFields.weekday - 1) == todayLetter && entryTime > currTime) {
					nextIndex = j;
					break;
				}
			}catch (Exception ignored){}
		}

		if (nextIndex != -1) {
			scheduleAdapter.setSelectedPosition(nextIndex);
			LinearLayoutManager layoutManager = (LinearLayoutManager) scheduleRecycler.getLayoutManager();
			// Scrolls the chosen row to 20 px below the top of the list.
			layoutManager.scrollToPositionWithOffset(nextIndex, 20);
		}

	}

	/**
	 * Shows the empty-day text in place of the list when there are no rows, naming today from
	 * dayNames. An empty day name falls back to the generic string resource.
	 */
	private void updateNoSchedulesText() {
		TextView emptyView = findViewById(R.id.txtNoSchedules);
		if (emptyView == null || scheduleRecycler == null) return;
		boolean empty = schedules == null || schedules.isEmpty();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		scheduleRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (!empty) return;
		String day = BoardSerialHelper.dayNames[BoardSerialHelper.DateTimeFields.weekday];
		emptyView.setText(day.isEmpty() ? getString(R.string.no_schedules_today)
				: getString(R.string.no_schedules_for_day, day));
	}

	/**
	 * Orders today's entries by minutes since midnight, so 09:45 (585) sorts before 10:05 (605).
	 * It carries the settings together with the matching row, so that both lists keep the same
	 * order.
	 */
	static class ScheduleSortKey implements Comparable<ScheduleSortKey> {

		PlaybackSettings settings;
		ScheduleItem item;

		ScheduleSortKey(PlaybackSettings settings, ScheduleItem item) {
			this.settings = settings;
			this.item = item;
		}

		public int compareByTime(ScheduleSortKey other) {
			int thisMinutes = settings.hour * 60 + settings.minute;
			int otherMinutes = other.settings.hour * 60 + other.settings.minute;
			return Integer.compare(thisMinutes, otherMinutes);
		}

		@Override
		public int compareTo(ScheduleSortKey o) {
			return this.compareByTime(o);
		}

	}

	/**
	 * Parses every name in the schedule folder into PlaybackSettings and a display row, keeps only
	 * the entries active today, and sorts them by time. The sorted settings go into loadedEntries
	 * and the matching rows are returned. A name that fails to parse is logged and skipped, and
	 * the other names are still read.
	 */
	private List loadSchedule(String path) {
		loadedEntries.clear();
		List<ScheduleItem> scheduleItems = new ArrayList<>();
		List<ScheduleSortKey> todayEntries = new ArrayList<>();
		try {
			File[] files = new File(path).listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					try {
						PlaybackSettings ps = new PlaybackSettings();
						if (files[i].isDirectory()) {
							// A folder name has the form label,HHMM,days,title, with an optional
							// last field giving the mode.
							String[] flds = files[i].getName().split(",");
							ps.label = flds[0];
							// The first four characters of the time field give the hour and
							// minute; for example, "0945" gives 9 and 45. A shorter field throws,
							// and the name is skipped.
							ps.hour = Integer.parseInt(flds[1].substring(0, 2));
							ps.minute = Integer.parseInt(flds[1].substring(2, 4));
							ps.days = flds[2];
							ps.title = flds[3];
							
						// With more than four fields, the last one sets the mode when it is A, B
						// or AB in any case; any other value becomes AB.
						if (flds.length > 4) {
							String modeStr = flds[flds.length - 1].trim().toUpperCase();
							if (modeStr.equals("A") || modeStr.equals("B") || modeStr.equals("AB")) {
								ps.mode = modeStr;
							} else {
								ps.mode = "AB";
							}
						}

						NumberFormat nf = new DecimalFormat("00");

							ps.fileName = files[i].getName();

							String subscript = "";

							File subDir = new File(
									path + "/" + files[i].getName());
							File[] auxDirFiles = subDir.listFiles();

							if (auxDirFiles != null) {
								// Aux files are sorted by name, so the subscript parts follow
								// file-name order rather than listing order.
								Arrays.sort(auxDirFiles, new Comparator<File>() {
									@Override
									public int compare(File f1, File f2) {
										return f1.getName().compareTo(f2.getName());
									}
								});

								for (File aux : auxDirFiles) {
									Log.d("FILE_ORDER", aux.getName());

									// The subscript collects each .wav name without its extension
									// and the text of each .ai file, joined by "+". AISUCCESS is
									// added after an .ai file when the .wav named by
									// PaScriptGenerator.buildTempName exists; for example, a.wav
									// and b.ai give "a+<text of b.ai>+AISUCCESS".
									if (aux.getName().endsWith(".wav")) {
										subscript += aux.getName().replace(".wav", "") + "+";
									}

									if (aux.getName().endsWith(".ai")) {
										String txt = readTextFile(this, subDir.getAbsolutePath() + "/" + aux.getName());
										subscript += txt + "+";

										String wavPath = PaScriptGenerator.buildTempName(aux.getAbsolutePath(), ".wav");
										File wavFile = new File(wavPath);
										if (wavFile.exists()) {
											subscript += "AISUCCESS+";
										}
									}
								}

								// Remove trailing +
								if (subscript.endsWith("+")) {
									subscript = subscript.substring(0, subscript.length() - 1);
								}
							}

						ScheduleItem currentRow = new ScheduleItem(ps.label,
								ps.days, nf.format(ps.hour) + ":"
								+ nf.format(ps.minute), ps.title,
								ps.fileName, subscript, ps.mode);
						
						// A days string too short for weekday-1 throws, so that entry is dropped
						// by the per-file catch.
						final char todayLetter = BoardSerialHelper.dayNames[BoardSerialHelper.DateTimeFields.weekday].charAt(0);
						if (ps.days.charAt(BoardSerialHelper.DateTimeFields.weekday - 1) == todayLetter) {
							todayEntries.add(new ScheduleSortKey(ps, currentRow));
						}
					} else {
						// A file name has the form
						// label,HHMM,days,title[,subscript[,...,mode.mp3]].
						String[] flds = files[i].getName().split(",");
						ps.label = flds[0];
						ps.hour = Integer.parseInt(flds[1].substring(0, 2));
						ps.minute = Integer.parseInt(flds[1].substring(2, 4));
						ps.days = flds[2];
						ps.title = flds[3];
						// The fifth field is shown as the row's subscript as it stands. With
						// exactly five fields it still carries the extension, so
						// "x,0945,<days>,Prayer,intro.mp3" shows "intro.mp3".
						String subscript = flds.length > 4 ? flds[4] : "";
						
						if (flds.length > 5) {
							// With six or more fields, the last one loses a final ".mp3" in any
							// case and is uppercased, so "b.MP3" becomes B. Anything other than A,
							// B or AB becomes AB.
							String modeStr = flds[flds.length - 1].replaceAll("(?i)\\.mp3$", "").trim().toUpperCase();
							if (modeStr.equals("A") || modeStr.equals("B") || modeStr.equals("AB")) {
								ps.mode = modeStr;
							} else {
								ps.mode = "AB";
							}
						}

						NumberFormat nf = new DecimalFormat("00");

						// The full file name is kept because checkRings builds the audio path from
						// it.
						ps.fileName = files[i].getName();

						ScheduleItem currentRow = new ScheduleItem(ps.label,
								ps.days, nf.format(ps.hour) + ":"
								+ nf.format(ps.minute), ps.title,
								ps.fileName, subscript, ps.mode);
						
						final char todayLetter = BoardSerialHelper.dayNames[BoardSerialHelper.DateTimeFields.weekday].charAt(0);
						if (ps.days.charAt(BoardSerialHelper.DateTimeFields.weekday - 1) == todayLetter) {
							todayEntries.add(new ScheduleSortKey(ps, currentRow));
						}
					}
				} catch (Exception ex) {
					Log.d("LoadSchedule", "Error parsing file: " + files[i].getName() + " > " + ex.getMessage());
				}
			}
		}

			// Collections.sort is stable, so entries at the same minute keep the order in which
			// listFiles returned them.
			Collections.sort(todayEntries);
			for (ScheduleSortKey entry : todayEntries) {
				loadedEntries.add(entry.settings);
				scheduleItems.add(entry.item);
			}

		} catch (Exception e) {
			Log.d("LoadScheFiles", e.getMessage());
		}
		return scheduleItems;
	}

	/**
	 * Scans otsDir once per call. A file stamped with the current minute is started and its path
	 * is returned. Otherwise the earliest future file is recorded in nextOtsName and nextOtsPath,
	 * and "" is returned.
	 */
	private String findNextOts() {
		nextOtsName = "";
		nextOtsPath = "";

		Long closest = 9999999999999L;
		long now = 0;

		try {
			File otsDir = new File(
					BoardSerialHelper.otsDir);
			File[] files = otsDir.listFiles();

			if (files != null) {
				// The stamp is the year followed by two-digit month (field plus one), day, hour
				// and minute, so twelve-digit numbers compare in time order.
				now = Long.parseLong(String
						.valueOf(BoardSerialHelper.DateTimeFields.year)
						+ new DecimalFormat("00")
						.format(BoardSerialHelper.DateTimeFields.month + 1)
						+ new DecimalFormat("00")
						.format(BoardSerialHelper.DateTimeFields.day)
						+ new DecimalFormat("00")
						.format(BoardSerialHelper.DateTimeFields.hour)
						+ new DecimalFormat("00")
						.format(BoardSerialHelper.DateTimeFields.minute));

				for (File file : files) {
					// The part of the name before the first dot is the stamp. A name without a
					// dot, or with non-digits before it, throws and ends the whole scan through
					// the outer catch.
					String timestamp = file.getName().substring(0,
							file.getName().indexOf("."));
					long fileTime = Long.parseLong(timestamp);
					final long diff = fileTime - now;

					// Play and stop
					if (diff == 0) {
						// Starts a due file only once; a repeated scan in the same minute returns
						// its path without playing it again.
						if (!lastOtsFileName.equals(file.getName())) {
							lastOtsFileName = file.getName();
							new PlaybackTask(this, 1, "")
									.execute(file.getAbsolutePath());
						}
						// Returns at once, so nextOtsName and nextOtsPath hold only what was found
						// among the files scanned before the due one.
						return file.getAbsolutePath();
					} else if (diff > 0 && closest > fileTime) {
						closest = fileTime;
						nextOtsName = file.getName();
						nextOtsPath = file.getAbsolutePath();
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
	
	/**
	 * Returns the file's lines joined with line breaks and trimmed, or "" when the file is
	 * missing. A read error keeps the lines read so far.
	 */
	public String readTextFile(Context ctx, String path) {
        File file = new File(path);

        if (!file.exists()) {
            return "";
        }

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString().trim();
    }
	
}
