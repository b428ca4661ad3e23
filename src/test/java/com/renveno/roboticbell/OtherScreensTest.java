package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void tearDown() {
        MainScreen.stop();
    }

    @Test
    public void miscellaneousOpensFromHomeTickerAndOtsImageAndOpensItsFourScreens() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.open(main, R.id.txtMarquee, MiscellaneousActivity.class);
        MainScreen.open(main, R.id.imgOneTimeSchedules, MiscellaneousActivity.class);
        MiscellaneousActivity misc = MainScreen.open(main, R.id.btnHome, MiscellaneousActivity.class).get();

        assertNotNull(MainScreen.open(misc, R.id.btnBirthdayWish, BirthdaywishActivity.class).get());
        assertNotNull(MainScreen.open(misc, R.id.btnMaanKiBaat, MaanKiBaatActivity.class).get());
        assertNotNull(MainScreen.open(misc, R.id.btnApplifyLocal, ApplifyLocal.class).get());
        RoundedAndroidButton round = MainScreen.open(misc, R.id.btnRoundedButton, RoundedAndroidButton.class).get();
        ViewGroup circle = (ViewGroup) ((ViewGroup) round.findViewById(android.R.id.content)).getChildAt(0);
        View button = ((ViewGroup) circle).getChildAt(0);
        assertTrue(button.isClickable());
        assertEquals("Bell", ((TextView) ((ViewGroup) button).getChildAt(1)).getText().toString());
    }
}
