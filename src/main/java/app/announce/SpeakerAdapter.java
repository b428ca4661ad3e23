/*
 * Shows a list of Speaker rows in a RecyclerView and lets the user select, remove or announce
 * through them. A tap toggles a row's selection and records its id in static fields that other
 * screens read. A long press toggles selection and starts an AnnounceTask, which turns channel B
 * on, shows a dialog and sends the speaker id byte every second until Cancel closes the dialog and
 * sends resets. Removing a row clears that speaker's stored setting. Every list element must be a
 * Speaker, since each access casts it.
 */
package app.announce;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renveno.roboticbell.BoardSerialHelper;
import com.renveno.roboticbell.MainActivity;
import com.renveno.roboticbell.R;
import com.renveno.roboticbell.SpeakerListActivity;

import java.util.List;

public class SpeakerAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list itself, so removals made here change it for the
     * caller too.
     */
    private List speakers;
    public Context context;
    /**
     * Static, so it outlives any one adapter; only a tap sets it, and removing a row leaves it
     * unchanged.
     */
    public static int selectedPosition = RecyclerView.NO_POSITION;

    public SpeakerAdapter(List speakers, Context context) {
        this.speakers = speakers;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    /**
     * Restores checkbox, background colour and delete button from the Speaker, since a recycled
     * holder still carries the previous row's state.
     */
    public void onBindViewHolder(SpeakerHolder holder, int position) {
        Speaker speaker = (Speaker) speakers.get(position);
        holder.classNameView.setText(speaker.getClassName());
        holder.speakerIdView.setText(speaker.getSpeakerId());
        holder.selectBox.setChecked(speaker.isSelected());
        holder.itemLayout.setBackgroundColor(speaker.isSelected() ? context.getResources().getColor(R.color.colorBlue) : Color.TRANSPARENT);
        // A long press may have hidden a reused row's delete button; it is shown again as laid out.
        holder.deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Bridges the raw adapter's signature; the cast holds because onCreateViewHolder only creates
     * SpeakerHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        onBindViewHolder((SpeakerHolder) viewHolder, i);
    }

    @Override
    public SpeakerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speakerlistitem, parent, false);
        return new SpeakerHolder(v);
    }

    /**
     * Counts speakers whose flag is set, for example three rows with two selected give 2; an empty
     * list gives 0.
     */
    public int countSelected()
    {
        int Selected = 0;
        for(int i=0;i<speakers.size();i++)
        {
            Speaker speaker = (Speaker) speakers.get(i);
            if(speaker.isSelected())
                Selected ++;
        }
        return Selected;
    }

    /**
     * Binds one row's views once at creation and handles its delete button, tap and long press;
     * getAdapterPosition is read at event time because a row's position shifts after removals
     * above it.
     */
    public class SpeakerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView classNameView;
        public TextView speakerIdView;
        public CheckBox selectBox;
        public ImageView deleteButton;
        public RelativeLayout itemLayout;

        public SpeakerHolder(View itemView) {
            super(itemView);
            classNameView = itemView.findViewById(R.id.textview_classname);
            speakerIdView = itemView.findViewById(R.id.textview_speakerid);
            selectBox = itemView.findViewById(R.id.chkSelect);
            deleteButton = itemView.findViewById(R.id.imgDeleteSpeaker);
            itemLayout = itemView.findViewById(R.id.itemlayout);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Remove Speaker")
                            .setMessage("Really want to remove speaker ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The position is read when Yes is pressed, not when the
                                    // dialog opened.
                                    int position = getAdapterPosition();
                                    // clear the stored entry for this speaker
                                    Speaker speaker = (Speaker) speakers.get(position);
                                    BoardSerialHelper.saveSetting(speaker.getSpeakerId(),"",context);

                                    // Removed only after the setting is cleared, because the
                                    // Speaker is read from the list at this position.
                                    speakers.remove(position);
                                    SpeakerAdapter.this.notifyItemRemoved(position);
                                    // Rebinds the rows from the removed position onward, so later
                                    // holders pick up their shifted positions.
                                    SpeakerAdapter.this.notifyItemRangeChanged(position, speakers.size());
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });

            // The whole row layout, not just the checkbox, receives taps and long presses.
            itemLayout.setOnClickListener(this);
            itemLayout.setLongClickable(true);
            itemLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tapped row becomes the shared selected position and its id the serial helper's
            // selected speaker, whether this tap selects or deselects it.
            SpeakerAdapter.selectedPosition = getAdapterPosition();
            Speaker speaker = (Speaker) speakers.get(SpeakerAdapter.selectedPosition);
            BoardSerialHelper.selectedSpeakerId = speaker.getSpeakerId();
            speaker.setSelected(!speaker.isSelected());
            selectBox.setChecked(speaker.isSelected());
            itemLayout.setBackgroundColor(speaker.isSelected() ? context.getResources().getColor(R.color.colorBlue) : Color.TRANSPARENT);
            // Flags the list screen to refresh; nothing in this method refreshes it directly.
            SpeakerListActivity.refreshPending = true;
        }

        @Override
        public boolean onLongClick(View view) {
            // The visibility lives on this row view, not in Speaker, and onBindViewHolder resets
            // it.
            if(deleteButton.getVisibility() == View.VISIBLE)
                deleteButton.setVisibility(View.INVISIBLE);
            else
                deleteButton.setVisibility(View.VISIBLE);

            int position = getAdapterPosition();
            Speaker speaker = (Speaker) speakers.get(position);

            // Only the flag changes here; the checkbox and colour follow it on the next bind.
            speaker.setSelected(!speaker.isSelected());
            SpeakerListActivity.refreshPending = true;

            // Each long press starts a new task with its own dialog.
            new AnnounceTask(context,speaker.getSpeakerId()).execute();
            // Returning true consumes the long press, so no onClick follows when the finger lifts.
            return true;
        }
    }

    /**
     * Runs one announcement: onPreExecute shows the dialog and turns channel B on, doInBackground
     * loops sending the id byte, and onPostExecute runs once the loop ends after Cancel.
     */
    public static class AnnounceTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;
        Context context;
        String speakerId;

        public AnnounceTask(Context _context, String _speakerId) {
            context = _context;
            speakerId = _speakerId;
        }

        /**
         * The dialog is checked before each byte, so none goes out once Cancel has closed it. An
         * interrupt is printed and the loop continues.
         */
        protected String broadcastLoop(String... params)
        {
            while (true) {
                try {
                    // Cancelled on every pass, so the main screen's timer stays stopped for the
                    // whole announcement.
                    MainActivity.secondTimer.cancel();
                    Thread.sleep(1000);
                    if (!progressDialog.isShowing()) { // this is just a trick to end the loop
                        break;
                    }
                    // speakerId must parse as a decimal byte from -128 to 127; for example "12"
                    // sends the byte 12.
                    BoardSerialHelper.sendSerialChar(Byte.valueOf(speakerId));
                }
                catch (InterruptedException ex) { ex.printStackTrace(); }
            }
            return null;
        }


        @Override
        protected String doInBackground(String... params)
        {
            // The parameters are passed along, but the loop reads only the speakerId field.
            return broadcastLoop(params );
        }


        @Override
        protected void onPostExecute(String result)
        {
            // The loop held off the main screen's one-second timer; it runs again now.
            MainActivity.secondTimer.start();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute ();
            // Created on the main thread before doInBackground starts, so the loop never reads it
            // as null.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Speaker Selected: "+ speakerId);
            progressDialog.setIcon(R.drawable.ic_mic);
            progressDialog.setTitle("Announcement/Listening Progress...");
            // Back press and outside touches cannot close it, so only the Cancel button ends the
            // loop.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closed first, so the loop sends no speaker byte after the resets.
                            dialog.dismiss();
                            try {
                                // the stop command is sent three times
                                BoardSerialHelper.sendResetAsync();
                                // Resets go out 500 ms apart, then channel B is switched off.
                                Thread.sleep(500);
                                BoardSerialHelper.sendResetAsync();
                                Thread.sleep(500);
                                BoardSerialHelper.sendResetAsync();
                                Thread.sleep(500);
                                BoardSerialHelper.sendChannelBOffAsync();
                                Log.d("Announcement","Broadcast Terminated");
                            } catch (Exception ex) {
                                // A failed send logs its message, and the sends after it in this
                                // block are skipped.
                                Log.d("Announcement",ex.getMessage());
                            }
                        }
                    });

            progressDialog.show();
            // Channel B is switched on after the dialog shows, with a one second pause before the
            // loop starts sending.
            BoardSerialHelper.sendChannelBOnAsync();
            try {Thread.sleep(1000);}catch (Exception ex){}
        }
    }

}
