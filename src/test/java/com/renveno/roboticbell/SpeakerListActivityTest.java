package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeakerListActivityTest {

    private BoardStandIn board;

    @After
    public void tearDown() {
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

    @Test
    public void longPressAnnouncesToThatSpeakerUntilCancel() throws Exception {
        board = BoardStandIn.attach(true, 1000);
        board.bindService();
        // MainActivity's one-second timer, which the announcement holds off, as the app's start leaves it
        if (MainActivity.secondTimer == null) MainActivity.secondTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        };
        BoardSerialHelper.saveSetting("5", "Class 5", RuntimeEnvironment.getApplication());
        SpeakerListActivity activity = Robolectric.buildActivity(SpeakerListActivity.class).setup().get();
        idle();
        row(activity, 0).itemView.findViewById(R.id.itemlayout).performLongClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ProgressDialog);
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.count("$S\u0005;") >= 6, 20));
        assertTrue(board.received.toString(), board.received.toString().contains("<N<N<N"));

        ((ProgressDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertTrue(board.received.toString(), BoardStandIn.await(() -> board.received.toString().contains("<F<F<F"), 15));
        assertEquals(9, board.count("$RS;"));
        String sent = board.received.toString();
        assertTrue(sent, sent.indexOf("$RS;") < sent.indexOf("<F"));
    }
}
