/*
 * Shows four buttons, each of which starts another activity. The activity is the one click
 * listener for all four and tells them apart by view id.
 */
package com.renveno.roboticbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the screens that have no other way in: one button each.
 */
public class MiscellaneousActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellaneous);

        // Each button registers this activity as its listener, so onClick needs a case for every
        // id wired here.
        findViewById(R.id.btnBirthdayWish).setOnClickListener(this);
        findViewById(R.id.btnMaanKiBaat).setOnClickListener(this);
        findViewById(R.id.btnApplifyLocal).setOnClickListener(this);
        findViewById(R.id.btnRoundedButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from any view not listed falls through the switch and starts nothing.
        switch (v.getId()) {
            case R.id.btnBirthdayWish:
                startActivity(new Intent(this, BirthdaywishActivity.class));
                break;
            case R.id.btnMaanKiBaat:
                startActivity(new Intent(this, MaanKiBaatActivity.class));
                break;
            case R.id.btnApplifyLocal:
                startActivity(new Intent(this, ApplifyLocal.class));
                break;
            case R.id.btnRoundedButton:
                startActivity(new Intent(this, RoundedAndroidButton.class));
                break;
        }
    }
}
