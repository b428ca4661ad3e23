/*
 * Lists the speakers stored in settings under ids 1 to 127 and lets the user add, rename, select
 * and announce to them. It drives the board through BoardSerialHelper: resetting the selection,
 * switching in chosen speakers by id, and turning channel A (the mic switch) and channel B
 * (Address Now) on and off. Selection is held only in the Speaker objects shared with the adapter,
 * so each reload carries it over by id. A main-thread poll every 500 ms, running only between
 * onResume and onPause, redraws the selected count whenever refreshPending is set.
 */
package com.renveno.roboticbell;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.announce.Speaker;
import app.announce.SpeakerAdapter;

import com.renveno.roboticbell.databinding.ActivitySpeakerListBinding;
import com.renveno.roboticbell.databinding.SpeakeraddBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The speakers of the announcement system. Each is a setting keyed by its id (the byte the board
 * takes in "$S<id>;", 1 to 127) with the class name as its value.
 */
public class SpeakerListActivity extends AppCompatActivity {

    /**
     * Raised by the adapter when a selection changes; the status line is redrawn on the next poll.
     */
    public static boolean refreshPending = false;

    private ActivitySpeakerListBinding binding;
    private final List<Speaker> speakers = new ArrayList<>();
    private SpeakerAdapter adapter;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The poll runs on the main looper, so it reads the flag and updates views on the same thread
     * as the click handlers.
     */
    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the redraw, so a change raised during the redraw is
            // picked up on the next tick.
            if (refreshPending) {
                refreshPending = false;
                binding.txtStatus.setText(adapter.countSelected() + " speaker(s) selected");
            }
            // The poll reposts itself every time; only removeCallbacks in onPause ends the loop.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySpeakerListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpeakerAdapter(speakers, this);
        binding.recyclerview.setAdapter(adapter);
        loadSpeakers();

        binding.txtAddSpeaker.setOnClickListener(v -> addSpeaker());
        binding.txtSelectNone.setOnClickListener(v -> selectNone());
        binding.btnRename.setOnClickListener(v -> renameSpeaker());
        binding.btnStartAnnounce.setOnClickListener(v -> startAnnounce());
        binding.btnAddressNow.setOnClickListener(v -> addressNow(binding.btnAddressNow.isChecked()));
        binding.swMic.setOnClickListener(v -> {
            // Channel A follows the switch's checked state after the tap.
            if (binding.swMic.isChecked()) BoardSerialHelper.sendChannelAOnAsync();
            else BoardSerialHelper.sendChannelAOffAsync();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The poll starts here and stops in onPause, so it runs only while the activity is in
        // front. Posting at once shows any pending count without a 500 ms wait.
        handler.post(statusPoll);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(statusPoll);
        super.onPause();
    }

    /**
     * Reads the speakers from the settings; those selected before stay selected.
     */
    private void loadSpeakers() {
        // The selection is taken before clear, because the old list is its only record.
        Set<String> selected = selectedIds();
        speakers.clear();
        // Every id from 1 to 127 is read from settings; an empty value means no speaker uses that
        // id.
        for (int id = 1; id <= 127; id++) {
            String className = BoardSerialHelper.readPreference(String.valueOf(id), this);
            if (!className.isEmpty())
                speakers.add(new Speaker(className, String.valueOf(id), selected.contains(String.valueOf(id))));
        }
        adapter.notifyDataSetChanged();
        // Sets the flag so the next poll shows the count for the reloaded list.
        refreshPending = true;
    }

    private Set<String> selectedIds() {
        Set<String> ids = new HashSet<>();
        for (Speaker speaker : speakers) {
            if (speaker.isSelected()) ids.add(speaker.getSpeakerId());
        }
        return ids;
    }

    private void addSpeaker() {
        final SpeakeraddBinding form = SpeakeraddBinding.inflate(getLayoutInflater());
        List<String> freeIds = new ArrayList<>();
        // Only ids with no saved class are offered, so Add cannot overwrite an existing speaker.
        for (int id = 1; id <= 127; id++) {
            if (BoardSerialHelper.readPreference(String.valueOf(id), this).isEmpty()) freeIds.add(String.valueOf(id));
        }
        form.spnSpeakerID.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, freeIds));
        new AlertDialog.Builder(this)
                .setTitle("Add Speaker")
                .setView(form.getRoot())
                .setPositiveButton("Add", (dialog, which) -> {
                    String className = form.txtSpeakerName.getText().toString().trim();
                    Object id = form.spnSpeakerID.getSelectedItem();
                    // The selected id is null when all 127 ids are taken and the spinner is empty.
                    if (className.isEmpty() || id == null) {
                        Toast.makeText(this, "Enter the class name of the speaker", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Saves the class name under the chosen id, then reloads so the new row
                    // appears with the current selections kept.
                    BoardSerialHelper.saveSetting(id.toString(), className, this);
                    loadSpeakers();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void selectNone() {
        for (Speaker speaker : speakers) speaker.setSelected(false);
        adapter.notifyDataSetChanged();
        // The board's selection is reset along with the list's, so the two stay in step.
        BoardSerialHelper.sendResetAsync();
        refreshPending = true;
    }

    /**
     * The speaker last tapped in the list, or null.
     */
    private Speaker currentSpeaker() {
        for (Speaker speaker : speakers) {
            // Matches against BoardSerialHelper.selectedSpeakerId. An id that no listed speaker
            // has counts as nothing tapped.
            if (speaker.getSpeakerId().equals(BoardSerialHelper.selectedSpeakerId)) return speaker;
        }
        // The toast is shown here, so each caller only has to check for null.
        Toast.makeText(this, "Tap a speaker first", Toast.LENGTH_SHORT).show();
        return null;
    }

    private void renameSpeaker() {
        final Speaker speaker = currentSpeaker();
        if (speaker == null) return;
        final EditText input = new EditText(this);
        input.setText(speaker.getClassName());
        new AlertDialog.Builder(this)
                .setTitle("Rename Speaker " + speaker.getSpeakerId())
                .setView(input)
                .setPositiveButton("Save", (dialog, which) -> {
                    String className = input.getText().toString().trim();
                    if (className.isEmpty()) return;
                    // Overwrites the setting under the same id, so only the class name changes and
                    // the id stays the same.
                    BoardSerialHelper.saveSetting(speaker.getSpeakerId(), className, this);
                    loadSpeakers();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void startAnnounce() {
        Speaker speaker = currentSpeaker();
        // Only the last-tapped speaker announces, whichever speakers are checked.
        if (speaker != null) new SpeakerAdapter.AnnounceTask(this, speaker.getSpeakerId()).execute();
    }

    /**
     * On: the selected speakers are switched in on the board and the amplifier (channel B) comes
     * on. Off: the amplifier goes off and the speaker selection is reset.
     */
    private void addressNow(boolean on) {
        if (on) {
            Set<String> ids = selectedIds();
            if (ids.isEmpty()) {
                Toast.makeText(this, "Select the speakers first", Toast.LENGTH_SHORT).show();
                // Unchecks the toggle again, so it does not show the amplifier as on when nothing
                // was sent.
                binding.btnAddressNow.setChecked(false);
                return;
            }
            // The board's selection is reset first, so only the current set ends up switched in.
            // Each id then goes out as one byte; for example, "12" becomes byte 12. Ids stop at
            // 127, so each one fits Java's signed byte.
            BoardSerialHelper.sendResetAsync();
            for (String id : ids) BoardSerialHelper.sendSerialChar(Byte.valueOf(id));
            BoardSerialHelper.sendChannelBOnAsync();
        } else {
            // The amplifier goes off before the reset, the reverse of the switch-on order.
            BoardSerialHelper.sendChannelBOffAsync();
            BoardSerialHelper.sendResetAsync();
        }
    }
}
