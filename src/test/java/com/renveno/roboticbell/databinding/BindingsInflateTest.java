/*
 * Builds one inflater with the app theme and inflates every generated view binding class with it,
 * so any layout that no longer matches its binding makes this single test fail.
 */
package com.renveno.roboticbell.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.renveno.roboticbell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each binding class inflates its layout and binds: a missing view throws NullPointerException
 * naming its id, a view of the wrong type a ClassCastException.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {

    @Test
    public void everyBindingInflatesItsLayout() {
        // The app theme (MaterialComponents) is needed by TabLayout and TextInputEditText.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        // JUnit stops at the first failing line, so bindings listed after a failing one are not
        // checked until it passes. Failures come from inflate throwing; assertNotNull only guards
        // against a missing root.
        assertNotNull(ActivityEmergencyManagementBinding.inflate(inflater).getRoot());
        assertNotNull(ActivityGeminiTtsactivityBinding.inflate(inflater).getRoot());
        assertNotNull(ActivityMainBinding.inflate(inflater).getRoot());
        assertNotNull(ActivityMainPortraitBinding.inflate(inflater).getRoot());
        assertNotNull(ActivityMainResponsiveBinding.inflate(inflater).getRoot());
        assertNotNull(ActivityOneTimeSchedulesBinding.inflate(inflater).getRoot());
        assertNotNull(ActivitySettingsBinding.inflate(inflater).getRoot());
        assertNotNull(ActivitySpeakerListBinding.inflate(inflater).getRoot());
        assertNotNull(ActivitySpeechRecognitionBinding.inflate(inflater).getRoot());
        assertNotNull(CircularButtonWithImageAndTextBinding.inflate(inflater).getRoot());
        assertNotNull(DialogVikiPlayerBinding.inflate(inflater).getRoot());
        assertNotNull(NewListItemBinding.inflate(inflater).getRoot());
        assertNotNull(OnetimesscheduleListviewBinding.inflate(inflater).getRoot());
        assertNotNull(SpeakeraddBinding.inflate(inflater).getRoot());
        assertNotNull(SpeakerlistitemBinding.inflate(inflater).getRoot());
        assertNotNull(TooltipLayoutBinding.inflate(inflater).getRoot());
    }
}
