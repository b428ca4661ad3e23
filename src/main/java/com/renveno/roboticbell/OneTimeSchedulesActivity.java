/*
 * Shows the plain files in BoardSerialHelper.otsDir in name order and rebuilds the list from disk
 * whenever Refresh is tapped. Sync Now runs OTS_CloudSync with the institution code and this
 * activity. Open Cloud opens the admin/onetime/ page under BoardSerialHelper.legacyBaseUrl in a
 * browser.
 */
package com.renveno.roboticbell;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.renveno.roboticbell.databinding.ActivityOneTimeSchedulesBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files in the one-time schedules folder (named yyyyMMddHHmm.<ext>, so sorted by name
 * they are in time order), runs the one-time sync and opens the cloud page where they are set.
 */
public class OneTimeSchedulesActivity extends AppCompatActivity {

    private ActivityOneTimeSchedulesBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOneTimeSchedulesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnRefresh.setOnClickListener(v -> loadFiles());
        // Each tap creates and runs a new OTS_CloudSync. The list is not reloaded here, so new
        // files appear after Refresh.
        binding.btnSyncNow.setOnClickListener(v ->
                new OTS_CloudSync(BoardSerialHelper.institutionCode, OneTimeSchedulesActivity.this).execute());
        binding.btnOpenCloud.setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BoardSerialHelper.legacyBaseUrl + "admin/onetime/"))));
        loadFiles();
    }

    private void loadFiles() {
        List<String> names = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and then the list is
        // empty.
        File[] files = new File(BoardSerialHelper.otsDir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are left out; only regular files are listed.
                if (file.isFile()) names.add(file.getName());
            }
        }
        // Each name starts with a fixed-width yyyyMMddHHmm stamp, so plain string order is also
        // time order.
        Collections.sort(names);
        // Each name fills textViewFileName in one row of the onetimesschedule_listview layout.
        binding.listViewOTS.setAdapter(new ArrayAdapter<>(this, R.layout.onetimesschedule_listview, R.id.textViewFileName, names));
    }
}
