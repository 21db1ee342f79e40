/*
 * Robolectric tests of the about screen: the analytics opt-out checkbox, checked against mocked
 * analytics objects and the SHARED_PREFS flag, and Up navigation.
 */
package com.belberen.dulcesjaponeses.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NavUtils;
import android.widget.CheckBox;

import com.belberen.dulcesjaponeses.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final SharedPreferences sharedPrefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

    @Test
    public void checkboxSetsTheOptOutAroundItsEventAndSavesTheFlag() {
        // Stored as false before the activity starts, so the checkbox must come up unchecked.
        sharedPrefs.edit().putBoolean("ALLOW_GA_TRACKING", false).commit();
        GoogleAnalytics analytics = mock(GoogleAnalytics.class);
        Tracker tracker = mock(Tracker.class);
        // The static fields are swapped for mocks before the activity is built, so the activity's
        // calls go to the mocks.
        DulcesJaponeses.analytics = analytics;
        DulcesJaponeses.tracker = tracker;

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        CheckBox chkAllowGATracking = activity.findViewById(R.id.chkAllowGATracking);
        assertFalse(chkAllowGATracking.isChecked());

        // Turning tracking on must clear the opt-out before the event is sent, and turning it off
        // must send the event before setting the opt-out. InOrder fails the test if either pair is
        // reversed.
        InOrder order = inOrder(analytics, tracker);
        chkAllowGATracking.performClick();
        order.verify(analytics).setAppOptOut(false);
        order.verify(tracker).send(anyMap());
        // Each click also stores the new checkbox state under ALLOW_GA_TRACKING.
        assertTrue(sharedPrefs.getBoolean("ALLOW_GA_TRACKING", false));

        chkAllowGATracking.performClick();
        order.verify(tracker).send(anyMap());
        order.verify(analytics).setAppOptOut(true);
        assertFalse(sharedPrefs.getBoolean("ALLOW_GA_TRACKING", true));
    }

    @Test
    public void upReturnsHome() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Robolectric has no task to go up in: the Up item is handled, towards the manifest's parent.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // The parent comes from the manifest's declaration for this activity.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }
}
