/*
 * Tests the announcer listener in three ways: saving announcers in settings, keeping one MQTT
 * client when they are saved again while the broker is down, and taking a live call from a
 * retained broker message. That call is played to the board and then ended. AnnouncementListener
 * is a singleton and BROKER a static field. tearDown clears the instance so each test gets a new
 * listener, and the tests that reach a broker set BROKER before they first use the listener.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Broker;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BoardStandIn board;
    private Broker broker;
    private ActivityController<MainActivity> main;

    /**
     * Cancels the static second timer before destroying MainActivity, then stops the servers and
     * clears the singleton and the real-services property.
     */
    @After
    public void tearDown() throws Exception {
        if (main != null) {
            MainActivity.secondTimer.cancel();
            main.pause().stop().destroy();
        }
        if (broker != null) broker.stop();
        if (board != null) board.stop();
        ReflectionHelpers.setStaticField(AnnouncementListener.class, "instance", null);
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void settingsSavesTheAnnouncersTheCloudVerifiesAndAnEmptyFieldClearsThem() throws Exception {
        board = BoardStandIn.attach(true, 1000);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText ids = settings.findViewById(R.id.txtMeghavaniIds);
        TextView status = settings.findViewById(R.id.txtMeghavaniStatus);
        // The names are split at the comma; nobody, written without @, is reported with one.
        ids.setText("@Principal, nobody");
        settings.findViewById(R.id.btnSaveMeghavani).performClick();
        assertTrue(BoardStandIn.await(() -> status.getText().toString().startsWith("Saved"), 10));
        assertEquals("Saved 1; not found: @nobody", status.getText().toString());
        // Only the announcer that was found has its id saved.
        assertEquals("[7]", AnnouncementListener.loadAnnouncerIds(settings).toString());

        ids.setText("");
        settings.findViewById(R.id.btnSaveMeghavani).performClick();
        // An empty field clears the list at once, with no wait for the cloud.
        assertEquals("No announcers configured", status.getText().toString());
        assertTrue(AnnouncementListener.loadAnnouncerIds(settings).isEmpty());
    }

    /**
     * Counts the listener's "MQTT connected" log lines, one per connection made.
     */
    private static long connects() {
        return ShadowLog.getLogsForTag("MeghavaniListener").stream().filter(l -> l.msg.startsWith("MQTT connected")).count();
    }

    @Test
    public void announcersSavedAgainWhileTheBrokerIsAwayKeepOneClient() throws Exception {
        // start(0) takes a free port.
        broker = new Broker().start(0);
        AnnouncementListener.BROKER = broker.getUrl();
        BoardSerialHelper.saveSetting("meghavani_ids", "[{\"id\":7}]", app);
        AnnouncementListener.getInstance().setAnnouncers(app);
        assertTrue(BoardStandIn.await(() -> connects() == 1, 10));
        broker.stop();
        BoardStandIn.await(() -> false, 4); // the client is between its reconnect attempts
        // Keeps what follows the last colon of the URL, the port, so the broker comes back where
        // the client reconnects.
        broker.start(Integer.parseInt(broker.getUrl().replaceAll(".*:", "")));
        BoardSerialHelper.saveSetting("meghavani_ids", "[{\"id\":7},{\"id\":9}]", app);
        // Saved again while the client is between reconnect attempts.
        AnnouncementListener.getInstance().setAnnouncers(app);
        BoardStandIn.await(() -> false, 12);
        // Two connections in all, the first and one reconnect; a second client would add another.
        assertEquals(2, connects());
    }

    @Test
    public void callFromTheBrokerShowsPlaysKeepsTheZoneAndHangUpEndsIt() throws Exception {
        board = BoardStandIn.attach(true, 1000);
        broker = new Broker().start(0);
        AnnouncementListener.BROKER = broker.getUrl();
        // Saved before MainActivity starts, so the listener it starts knows announcer 7.
        BoardSerialHelper.saveSetting("meghavani_ids", "[{\"id\":7,\"username\":\"principal\",\"name\":\"Principal\"}]", app);
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = main.get();
        assertTrue(BoardStandIn.await(() -> BoardStandIn.connection() != null, 5));
        // A long click reports how many announcers are listened for.
        activity.findViewById(R.id.btnMeghavani).performLongClick();
        assertTrue(ShadowToast.showedToast("Meghavani: listening for 1 announcer(s)"));
        BoardStandIn.await(() -> false, 2); // the listener subscribes

        String call = "{\"ts\":1,\"username\":\"principal\",\"name\":\"Principal\"}";
        // Retained, on the topic for announcer 7, with ts marking the call.
        broker.publish("meghavani/call/7", call, true);
        assertTrue(BoardStandIn.await(() -> ShadowToast.showedToast("\uD83D\uDCE2 Live announcement: Principal (@principal)"), 10));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The call's audio is fetched from the cloud's stream path for announcer 7.
        assertTrue(BoardStandIn.await(() -> board.cloud.requests().toString().contains("/stream/7"), 10));
        int before = board.count("$NAB;");
        BoardStandIn.await(() -> false, 3);
        // The count of that board command rises while the call plays.
        assertTrue(board.received.toString(), board.count("$NAB;") > before);
        // writeInProgress stays set while the call runs.
        assertTrue(BoardSerialHelper.writeInProgress);

        // the Meghavani button shows the call again
        dialog.dismiss();
        // With a call running, a plain click shows a new dialog for the call.
        activity.findViewById(R.id.btnMeghavani).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // The positive button hangs up; the wait needs both the end toast and writeInProgress
        // cleared.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BoardStandIn.await(() -> ShadowToast.showedToast("\uD83D\uDCE2 Announcement ended") && !BoardSerialHelper.writeInProgress, 15));
        assertFalse(AnnouncementListener.getInstance().isActive());

        // the same call delivered again is not shown again; an empty retained message ends a new one
        broker.publish("meghavani/call/7", call, true);
        assertFalse(BoardStandIn.await(() -> AnnouncementListener.getInstance().isActive(), 2));
        // A new ts makes a new call, which is taken.
        broker.publish("meghavani/call/7", call.replace("\"ts\":1", "\"ts\":2"), true);
        assertTrue(BoardStandIn.await(() -> AnnouncementListener.getInstance().isActive(), 5));
        broker.publish("meghavani/call/7", "", true);
        assertTrue(BoardStandIn.await(() -> !AnnouncementListener.getInstance().isActive(), 5));

        // with no call the button opens the Meghavani app, or its site when it is absent
        activity.findViewById(R.id.btnMeghavani).performClick();
        // Other started activities carry no data and are skipped.
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && opened.getData() == null) opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://meghavani.example/", String.valueOf(opened.getData()));
    }
}
