/*
 * Screen of nine emergency icons. Tapping one plays a click, then passes an android.resource URI
 * for a raw audio resource to a new PlaybackTask. A text link opens an emergency guide PDF through
 * an ACTION_VIEW intent. The activity is the click listener for all nine icons and picks the
 * resource name by switching on the view id. On destroy it stops and releases the player held in
 * PlaybackTask's static mainPlayer field, ignoring any exception.
 */
package com.renveno.roboticbell;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.audio.PlaybackTask;

public class EmergencyManagementActivity extends AppCompatActivity implements View.OnClickListener  {

    ImageView fireIcon;
    ImageView bombIcon;
    ImageView shooterIcon;
    ImageView earthquakeIcon;
    ImageView evacuationIcon;
    ImageView extremeWeatherIcon;
    ImageView gasLeakIcon;
    ImageView utilityIcon;
    ImageView suspiciousPackageIcon;

    String currentEmergency= "fire";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_management);

        fireIcon = findViewById(R.id.id_fire);
        bombIcon = findViewById(R.id.id_bombthreat);
        shooterIcon = findViewById(R.id.id_activeshooter);
        earthquakeIcon = findViewById(R.id.id_earthquake);
        evacuationIcon = findViewById(R.id.id_evacuation);
        extremeWeatherIcon = findViewById(R.id.id_extremeweather);
        gasLeakIcon = findViewById(R.id.id_gasleak);
        utilityIcon = findViewById(R.id.id_utilityfailure);
        suspiciousPackageIcon = findViewById(R.id.id_suspackages);

        fireIcon.setOnClickListener(this);
        bombIcon.setOnClickListener(this);
        shooterIcon.setOnClickListener(this);
        earthquakeIcon.setOnClickListener(this);
        evacuationIcon.setOnClickListener(this);
        extremeWeatherIcon.setOnClickListener(this);
        gasLeakIcon.setOnClickListener(this);
        utilityIcon.setOnClickListener(this);
        suspiciousPackageIcon.setOnClickListener(this);

        TextView emgguides = findViewById(R.id.txtEmergencyGuideLines);
        emgguides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_VIEW passes the PDF URL to another app that can display it; this screen
                // stays underneath.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.schoolbell.example/misc/EmergencyGuide.pdf"));
                startActivity(myIntent);

            }
        });
    }

    @Override
    public void onClick(View v) {

        String uri = "android.resource://" +
                getApplicationContext().getPackageName() +
                "/raw/";

        // Ids not listed here match no case and play nothing.
        switch(v.getId())
        {
            case R.id.id_fire:

                fireIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                // Every case passes the same 100 and empty string, and only the resource name
                // differs; toLowerCase leaves these already-lowercase names unchanged.
                new PlaybackTask(this, 100, "").execute(uri + "fire".toLowerCase());

                break;

            case R.id.id_bombthreat:

                bombIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                new PlaybackTask(this, 100, "").execute(uri + "bomb".toLowerCase());

                break;


            case R.id.id_activeshooter:

                shooterIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                new PlaybackTask(this, 100, "").execute(uri + "shooter".toLowerCase());

                break;

            case R.id.id_earthquake:

                earthquakeIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                new PlaybackTask(this, 100, "").execute(uri + "earthquake".toLowerCase());

                break;

            case R.id.id_evacuation:

                evacuationIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                // The resource name differs from the icon here: the evacuation icon plays
                // "evacuate".
                new PlaybackTask(this, 100, "").execute(uri + "evacuate".toLowerCase());

                break;

            case R.id.id_extremeweather:

                extremeWeatherIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                // The extreme-weather icon plays the "storms" resource.
                new PlaybackTask(this, 100, "").execute(uri + "storms".toLowerCase());

                break;


            case R.id.id_gasleak:

                gasLeakIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                new PlaybackTask(this, 100, "").execute(uri + "gasleak".toLowerCase());

                break;

            case R.id.id_utilityfailure:

                utilityIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                new PlaybackTask(this, 100, "").execute(uri + "utility".toLowerCase());


                break;

            case R.id.id_suspackages:

                suspiciousPackageIcon.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                // The suspicious-packages icon plays "suspackage", singular.
                new PlaybackTask(this, 100, "").execute(uri + "suspackage".toLowerCase());


                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            // If mainPlayer is null or cannot be stopped, the exception is caught and ignored, so
            // leaving the screen continues normally.
            if (PlaybackTask.mainPlayer.isPlaying()) {
                PlaybackTask.mainPlayer.stop();
            }
            PlaybackTask.mainPlayer.release();

        } catch (Exception e) {
        }
    }
}
