/*
 * Lists speakers in a RecyclerView. A tap toggles a speaker's selection, a long press shows or
 * hides its delete icon and starts a live announcement to it, and the delete icon removes it after
 * confirmation. Selection lives in each SpeakerListItem, so onBindViewHolder and the tap handler
 * paint the same blue or transparent background from it, and getSelectedItemCount counts it. Taps
 * and long presses set SpeakerListActivity.refreshPending, and taps also write
 * Global.selectedSpeakerID. Announce turns the external amplifier on, switches the chosen speaker
 * on once a second while its dialog shows, and on Cancel resets the speakers and turns the
 * amplifier off.
 */
package com.renveno.roboticbell;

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

import java.util.List;

public class SpeakerListRecyAdapter extends
        RecyclerView.Adapter<SpeakerListRecyAdapter.ViewHolder> {
    private List<SpeakerListItem> speakerlist;
    /**
     * Static, so it is shared by every adapter instance and keeps the last tapped position after
     * the adapter is gone.
     */
    public static int lastPosition = -1;
    public Context context;

    public SpeakerListRecyAdapter(List<SpeakerListItem> speakerlist, Context context) {
        this.speakerlist = speakerlist;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speakerlistitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SpeakerListItem speakerListItem = speakerlist.get(position);
        holder.classnameid.setText(speakerListItem.getSpeakerName());
        holder.speakerid.setText(speakerListItem.getSpeakerId());
        // The checkbox and the background are both set from the flag on each bind, because
        // recycled rows would otherwise keep another speaker's state.
        holder.chkSelect.setChecked(speakerListItem.getSpeakerSelected());

        if(speakerListItem.getSpeakerSelected())
        {
            holder.relLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBlue));
        }
        else
        {
            holder.relLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return speakerlist.size();
    }

    public int getSelectedItemCount()
    {
        // Counts across the whole list, not just the rows on screen, and an empty list gives 0.
        int res = 0;
        for (int i=0;i<speakerlist.size();i++) {
            if(speakerlist.get(i).getSpeakerSelected())
                res++;
        }
        return res;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView classnameid, speakerid;
        public CheckBox chkSelect;
        public ImageView imgSpeakerDelete;
        public RelativeLayout relLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            classnameid = itemView.findViewById(R.id.textview_classname);
            speakerid = itemView.findViewById(R.id.textview_speakerid);
            chkSelect = itemView.findViewById(R.id.chkSelect);

            imgSpeakerDelete = itemView.findViewById(R.id.imgDeleteSpeaker);
            imgSpeakerDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle("Remove Speaker")
                            .setMessage("Really want to remove speaker ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    int position = ViewHolder.this.getAdapterPosition();
                                    SpeakerListItem spk = speakerlist.get(position);
                                    // Saving an empty string under the speaker id clears that
                                    // stored speaker.
                                    Global.SaveSettings(spk.getSpeakerId(), "", context);//Resetting the Speaker ID, Deleting
                                    speakerlist.remove(position);
                                    // notifyItemRemoved takes the row out, and the range change
                                    // rebinds every row after it so their positions are current.
                                    notifyItemRemoved (position);
                                    notifyItemRangeChanged(position,speakerlist.size());
                                }})
                            .setNegativeButton(android.R.string.no, null).show();

                }
            });

            relLayout = itemView.findViewById(R.id.itemlayout);
            relLayout.setOnClickListener(this);
            relLayout.setLongClickable(true);
            relLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The static lastPosition is set before the lookup, so this tap is also recorded for
            // other code.
            SpeakerListRecyAdapter.lastPosition = ViewHolder.this.getAdapterPosition();
            SpeakerListItem spk = speakerlist.get(lastPosition);

            // The selected id is written even when this tap deselects the speaker.
            Global.selectedSpeakerID = spk.getSpeakerId();
            spk.setSpeakerSelected(!spk.getSpeakerSelected());
            chkSelect.setChecked(spk.getSpeakerSelected());

            if(spk.getSpeakerSelected())
            {
                relLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBlue));
            }
            else
            {
                relLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            SpeakerListActivity.refreshPending = true;
        }

        @Override
        public boolean onLongClick(View v) {
            if(imgSpeakerDelete.getVisibility()==View.VISIBLE)
            {
                imgSpeakerDelete.setVisibility(View.INVISIBLE);
            }
            else
            {
                imgSpeakerDelete.setVisibility(View.VISIBLE);
            }
            int position = ViewHolder.this.getAdapterPosition();
            SpeakerListItem spk = speakerlist.get(position);
            // Selection is toggled here without touching the checkbox or colour, which catch up on
            // the next bind.
            spk.setSpeakerSelected(!spk.getSpeakerSelected());
            SpeakerListActivity.refreshPending = true;

            new Announce(context, spk.getSpeakerId()).execute();
            return false;
        }
    }

    public static class Announce extends AsyncTask<String, String, String> {
        ProgressDialog announcing;
        String speakerID = "";
        Context mcontext;
        public Announce(Context context, String theSpeakerID) {
            mcontext = context;
            speakerID = theSpeakerID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            announcing = new ProgressDialog(mcontext);
            announcing.setMessage("Speaker Selected: " + speakerID);
            announcing.setIcon(R.drawable.ic_mic);
            announcing.setTitle("Announcement/Listening Progress...");
            // The dialog is not cancelable, so only the Cancel button closes it, and closing it is
            // what stops the loop in doInBackground.
            announcing.setCancelable(false);
            announcing.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Three resets 500 ms apart and then amplifier off, all run from the
                        // button callback on the UI thread, so the dialog stays up about 1.5 s
                        // before it is dismissed.
                        Global.Speaker_Reset();Thread.sleep(500);
                        Global.Speaker_Reset();Thread.sleep(500);
                        Global.Speaker_Reset();Thread.sleep(500);
                        Global.ExternalAmp_OFF();

                        Log.d("Announcement", "Broadcast Terminated");
                    } catch (Exception ex) {
                        Log.d("Announcement", ex.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            announcing.show();
            // The amplifier goes on before doInBackground starts, followed by a one-second pause
            // on the UI thread.
            Global.ExternalAmp_ON();
            try
            {
                Thread.sleep(1000);
            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(String... args) {
            while (true) {
                try {
                    // secondTimer is cancelled on each pass of the loop.
                    MainActivity.secondTimer.cancel();
                    Thread.sleep(1000);
                    // speakerID must be a decimal number in byte range, -128 to 127; for example,
                    // "12" gives 12.
                    byte spkid = Byte.valueOf(speakerID);
                    Global.Speaker_ON(spkid);
                    // Once Cancel dismisses the dialog, isShowing turns false and the loop ends
                    // after at most one more Speaker_ON.
                    if (!announcing.isShowing())
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
