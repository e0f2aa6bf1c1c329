/*
 * Launches the app as a first start under Robolectric and checks the home screen: the app name in
 * the action bar, the three buttons visible, the container hidden, and the privacy dialog already
 * showing.
 */
package ru.evdano.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartShowsHomeScreenAndPrivacyPolicy() {
        MainActivity activity = TestApp.launch();

        assertEquals(activity.getString(R.string.app_name), String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLevels).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonlis).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        // The tag must match the one used when the dialog is added, spelling included; if no
        // fragment has it, the next line throws a NullPointerException instead of failing an
        // assertion.
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmetprivacy");
        assertTrue(privacy.getDialog().isShowing());
    }
}
