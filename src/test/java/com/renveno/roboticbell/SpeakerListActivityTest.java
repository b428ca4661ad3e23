package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeakerListActivityTest {

    private final TimeZone zone = TimeZone.getDefault();
    private BoardStandIn board;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (main != null) {
            MainActivity.secondTimer.cancel();
            main.pause().stop().destroy();
        }
        if (board != null) board.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static RecyclerView.ViewHolder row(SpeakerListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String status(SpeakerListActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtStatus)).getText().toString();
    }

    @Test
    public void speakersAreListedAddedSelectedCountedClearedAndDeleted() {
        BoardSerialHelper.saveSetting("3", "Class 3A", RuntimeEnvironment.getApplication());
        SpeakerListActivity activity = Robolectric.buildActivity(SpeakerListActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());

        activity.findViewById(R.id.txtAddSpeaker).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Enter the class name of the speaker", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.txtAddSpeaker).performClick();
        add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txtSpeakerName)).setText("Class 5B");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Class 5B", BoardSerialHelper.readPreference("1", activity));
        assertEquals(2, list.getAdapter().getItemCount());

        row(activity, 0).itemView.findViewById(R.id.itemlayout).performClick();
        row(activity, 1).itemView.findViewById(R.id.itemlayout).performClick();
        idle();
        assertEquals("2 speaker(s) selected", status(activity));
        row(activity, 1).itemView.findViewById(R.id.itemlayout).performClick();
        idle();
        assertEquals("1 speaker(s) selected", status(activity));
        activity.findViewById(R.id.txtSelectNone).performClick();
        idle();
        assertEquals("0 speaker(s) selected", status(activity));

        row(activity, 0).itemView.findViewById(R.id.imgDeleteSpeaker).performClick();
        android.app.AlertDialog question = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", BoardSerialHelper.readPreference("1", activity));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Class 3A", ((TextView) row(activity, 0).itemView.findViewById(R.id.textview_classname)).getText().toString());
    }

    /** Local time set to the given minute of the day, from now on. */
    private static void localTime(int minuteOfDay) {
        TimeZone.setDefault(new SimpleTimeZone((int) (minuteOfDay * 60000L - System.currentTimeMillis() % 86400000L), "test"));
    }

    /**
     * Main screen > Announce, a long press on speaker 5 until the board has had its byte six
     * times, then Cancel on the progress dialog.
     */
    private MainActivity announceFromTheMainScreenAndCancel() throws Exception {
        board = BoardStandIn.attach(true, 1000);
        BoardSerialHelper.saveSetting("5", "Class 5", RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        SpeakerListActivity activity = MainScreen.open(main.get(), R.id.btnAnnounce, SpeakerListActivity.class).get();
        idle();
        row(activity, 0).itemView.findViewById(R.id.itemlayout).performLongClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ProgressDialog);
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.count("$S\u0005;") >= 6, 20));
        assertTrue(board.received.toString(), board.received.toString().contains("<N<N<N"));

        ((ProgressDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        return main.get();
    }

    @Test
    public void longPressAnnouncesToThatSpeakerUntilCancelWhichLeavesItOff() throws Exception {
        announceFromTheMainScreenAndCancel();
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.received.toString().contains("<F<F<F"), 15));
        BoardStandIn.await(() -> false, 3); // a late speaker byte would be in by now
        String sent = board.received.toString();
        assertEquals(sent, 9, board.count("$RS;"));
        assertTrue(sent, sent.lastIndexOf("$S\u0005;") < sent.indexOf("$RS;"));
        assertTrue(sent, sent.lastIndexOf("$RS;") < sent.indexOf("<F"));
    }

    @Test
    public void theMainScreenClockAndBellsRunAgainAfterTheAnnouncement() throws Exception {
        localTime(11 * 60);
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", RuntimeEnvironment.getApplication());
        File bell = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rb_regular/REGULAR/01,1201,SMTWTFS,Bell,AB.mp3");
        bell.getParentFile().mkdirs();
        bell.createNewFile();
        MainActivity activity = announceFromTheMainScreenAndCancel();
        List<String> played = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });

        localTime(12 * 60 + 1);
        TextView now = activity.findViewById(R.id.txtNowValue);
        assertTrue(now.getText().toString(), BoardStandIn.await(() -> now.getText().toString().contains("12:01:"), 10));
        assertTrue(played.toString(), BoardStandIn.await(() -> played.contains(bell.getPath()), 20));
    }
}
