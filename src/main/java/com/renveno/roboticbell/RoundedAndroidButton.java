/*
 * Activity that only shows the circular_button_with_image_and_text layout and has no behaviour of
 * its own.
 */
package com.renveno.roboticbell;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RoundedAndroidButton extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circular_button_with_image_and_text);
    }
}
