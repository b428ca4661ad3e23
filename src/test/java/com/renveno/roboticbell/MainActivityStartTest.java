/*
 * Launches the main screen on a fresh install with the local clock set near noon and a cloud stub
 * running, then reads back every row the schedule list adapter binds. Schedule entries are empty
 * files and folders under rb_regular/REGULAR whose comma-separated names carry order, time, days,
 * title and parts. The test expects only today's entries, in time order, with the 12:30 row marked
 * selected as the next bell.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CloudServer;
import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * Captured at construction so tearDown can restore the zone that clockAtNoon replaces.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private CloudServer cloud;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        System.clearProperty("robolectric.bindRealServices");
        if (cloud != null) cloud.stop();
    }

    /** Sets the device's time zone so that its clock reads about noon, whatever the hour the test runs at. */
    private static void clockAtNoon() {
        // Offset is 720 minus the minutes past UTC midnight: at 09:15 UTC that is 720 - 555 = 165,
        // giving GMT+02:45, and at 20:00 UTC it is 720 - 1200 = -480, giving GMT-08:00, and both
        // read 12:00 local; offsets run from -719 to +720.
        long offset = 720 - System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void newInstallShowsTodaysRowsSortedWithTheNextSelected() throws Exception {
        clockAtNoon();
        Application app = RuntimeEnvironment.getApplication();
        cloud = new CloudServer().start(0);
        Launcher.pointAppAt(cloud, null);
        Launcher.startHost(app);
        // the schedule folder the app reads (rb_regular/<schedule>), in both name forms
        File schedule = new File(app.getFilesDir(), "rb_regular/REGULAR");
        new File(schedule, "02,1230,SMTWTFS,Lunch,AB").mkdirs();
        new File(schedule, "02,1230,SMTWTFS,Lunch,AB/001 1002.mp3").createNewFile();
        new File(schedule, "03,1500,SMTWTFS,Last Bell,1004,B.mp3").createNewFile();
        new File(schedule, "01,0830,SMTWTFS,Morning Bell,1001,AB.mp3").createNewFile();
        // Its day field has no letters, and the expected list leaves it out.
        new File(schedule, "04,1000,-------,No Day,1001,AB.mp3").createNewFile();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Advances the main looper's clock two seconds so work the activity posted at start runs
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound straight from the adapter, one per position, so the check
            // does not depend on the recycler having laid out any children.
            RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.text_time)).getText() + " "
                    + ((TextView) row.itemView.findViewById(R.id.text_belltype)).getText()
                    + (row.itemView.isSelected() ? " <" : ""));
        }
        assertEquals("[08:30 Morning Bell, 12:30 Lunch <, 15:00 Last Bell]", rows.toString());
    }
}
