/*
 * Binds schedule rows into a RecyclerView and handles three kinds of tap on each row. A row tap
 * plays the row's file under regularDir/currentSchedule through PlaybackTask in the row's mode. A
 * tap on the status marker reads a JSON prompt and response from a .txt file in that folder, opens
 * AIActivity when either is present, and shows the ring code in a popup. The option text opens a
 * menu. The adapter and every ViewHolder share one listItems list, so adapter positions index the
 * same rows, and setSelectedPosition drives a translucent highlight on one row.
 */
package app.announce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.PlaybackTask;

import com.renveno.roboticbell.AIActivity;
import com.renveno.roboticbell.BoardSerialHelper;
import com.renveno.roboticbell.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * text_desc names a file or folder under regularDir/currentSchedule. text_ringcode is the
 * text shown and sets the status colour.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    private List<ScheduleItem> listItems;
    private Context context;
    String itemName;
    /**
     * NO_POSITION (-1) matches no row, so nothing is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ScheduleAdapter(List<ScheduleItem> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    /**
     * Shows the row at this position (the next bell) selected.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the row highlighted before loses its background while the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_list_item, parent, false);
        return new ViewHolder(v, this.context, this.listItems);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScheduleItem listItem = listItems.get(position);
        holder.serial_no.setText(listItem.getSerial_no());
        holder.text_days.setText(listItem.getText_days());
        holder.text_time.setText(listItem.getText_time());
        holder.text_belltype.setText(listItem.getText_belltype());
        // text_desc displays the ring code, not the description; getText_desc is still used as the
        // folder or file name for the AI lookup and for playback.
        holder.text_desc.setText(listItem.getText_ringcode());
        holder.itemView.setSelected(position == selectedPosition);
        // Both branches set a colour because holders are recycled, and a row left alone would keep
        // a highlight bound for another position. Alpha 96 of 255 makes the white overlay about 38
        // percent opaque.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.argb(96, 255, 255, 255) : Color.TRANSPARENT);

        // The match is case-insensitive. Green means AISUCCESS, red means the code contains both
        // braces. Any other code clears it, as the row may show an earlier item's colour.
        if (listItem.getText_ringcode().toUpperCase().contains("AISUCCESS")) {
            holder.imgNotification.setBackgroundColor(Color.GREEN);
        } else if (listItem.getText_ringcode().toUpperCase().contains("{") && listItem.getText_ringcode().toUpperCase().contains("}")) {
            holder.imgNotification.setBackgroundColor(Color.RED);
        } else {
            holder.imgNotification.setBackgroundColor(Color.TRANSPARENT);
        }

        // A new PopupMenu is built on every tap, anchored to the option text.
        holder.textOptionDigit.setOnClickListener(v -> {
            final PopupMenu popupMenu = new PopupMenu(context, holder.textOptionDigit);
            popupMenu.inflate(R.menu.fav_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return false;
                }
            });
            popupMenu.show();
        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The constructor replaces this empty list with the adapter's own list, so changes made to
         * that list are seen here.
         */
        List<ScheduleItem> listItems = new ArrayList<>();
        public TextView serial_no, textOptionDigit, text_days, text_time, text_belltype, text_desc;
        public View imgNotification;
        Context context;

        public ViewHolder(View itemView, final Context context, List<ScheduleItem> listItems) {
            super(itemView);
            this.listItems = listItems;
            this.context = context;
            // The whole row plays its file, while the marker below has its own listener and
            // handles its taps itself.
            itemView.setOnClickListener(this);

            serial_no = itemView.findViewById(R.id.serial_no);
            textOptionDigit = itemView.findViewById(R.id.textOptionDigit);
            text_days = itemView.findViewById(R.id.text_days);
            text_time = itemView.findViewById(R.id.text_time);
            text_belltype = itemView.findViewById(R.id.text_belltype);
            text_desc = itemView.findViewById(R.id.text_desc);
            imgNotification = itemView.findViewById(R.id.imgNotification);
            imgNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives NO_POSITION while the row is being removed or laid
                    // out again, which this check skips.
                    int position = ViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ScheduleItem listItem = listItems.get(position);
                        String ringCode = listItem.getText_ringcode();

                        //We need to pick up the ai-file-contents from the audio-filetext-file
                        String aicontent = readAIContent(listItem.getText_desc());

                        String prompt = "";
                        String response = "";
                        try {
                            // An empty or non-JSON file throws here, and the catch leaves prompt
                            // and response empty, so no activity opens but the popup below still
                            // shows.
                            JSONObject aicontentjson = new JSONObject(aicontent);
                            if (aicontentjson.has("prompt"))
                                prompt = aicontentjson.get("prompt").toString();
                            if (aicontentjson.has("response"))
                                response = aicontentjson.get("response").toString();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (!prompt.isEmpty() || !response.isEmpty()) {
                            //Open AI Activity
                            Intent intent = new Intent(context, AIActivity.class);
                            intent.putExtra("extra_prompt", prompt);
                            intent.putExtra("extra_ai_response", response);
                            // NEW_TASK lets startActivity work when context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                        //Show RingCode
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View popupView = inflater.inflate(R.layout.tooltip_layout, null);
                        TextView txtTooltip = popupView.findViewById(R.id.txtTooltip);
                        // The popup shows the raw ring code, and its y offset of minus the
                        // marker's height places it over the marker rather than below it.
                        txtTooltip.setText(ringCode);

                        // Create a Popup Window
                        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        // Show the Popup Window
                        popupWindow.showAsDropDown(view, 0, -view.getHeight());
                    }
                }

                private String readAIContent(String theFile) {
                    // The path joins the same three parts that a row tap plays: regularDir,
                    // currentSchedule and text_desc.
                    File folder = new File(BoardSerialHelper.regularDir + "/" + BoardSerialHelper.currentSchedule + "/" + theFile);
                    if (folder.isDirectory()) {
                        File[] files = folder.listFiles();
                        // Only the first .txt in listFiles order is read, and listFiles gives no
                        // fixed order, so with two .txt files either may be used.
                        for (File file : files) {
                            if (file.getAbsolutePath().endsWith(".txt")) {
                                String aicontent = null;
                                try {
                                    aicontent = BoardSerialHelper.readFileText(file);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return aicontent;
                            }
                        }
                    }
                    // A missing path, a plain file or a folder with no .txt file gives an empty
                    // string.
                    return "";
                }
            });
        }

        @Override
        public void onClick(View v) {
            try {
                // While ampEnabled is set, a row tap plays nothing.
                if (BoardSerialHelper.ampEnabled)
                    return;

                int position = getAdapterPosition();
                ScheduleItem listItem = listItems.get(position);
                String theFile = listItem.getText_desc();
                // The row's mode is passed to the playback, and the file path is built from the
                // same parts as in readAIContent.
                new PlaybackTask(v.getContext(), 1, "").withMode(listItem.getMode()).execute(BoardSerialHelper.regularDir + "/" + BoardSerialHelper.currentSchedule + "/" + theFile);
            } catch (Exception e) {
                // Any exception from the lookup or from starting playback ends here and is logged
                // under ScheduleClick.
                Log.d("ScheduleClick", e.getMessage());
            }
        }
    }
}
