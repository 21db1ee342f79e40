/*
 * Robolectric tests of the sweet detail screen, each started with a sweet id in the SELECTED_SWEET
 * extra. They cover the texts and image, the tab icons, which tab changes send a hit, the shared
 * banner check, rotation, the marketplace search button and Up navigation. Before each test a
 * fresh mocked Tracker is put in the static field, so hits can be counted for each test.
 */
package com.belberen.dulcesjaponeses.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belberen.dulcesjaponeses.R;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SweetDetailActivityTest {

    private Tracker tracker;

    @Before
    public void mockTracker() {
        tracker = mock(Tracker.class);
        DulcesJaponeses.tracker = tracker;
    }

    /**
     * setup runs the activity through create, start and resume, so its views are ready to be read.
     */
    private ActivityController<SweetDetailActivity> startSweet(int sweetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweetDetailActivity.class)
                .putExtra("SELECTED_SWEET", sweetId);
        return Robolectric.buildActivity(SweetDetailActivity.class, intent).setup();
    }

    @Test
    public void detailShowsTheSweetAndTracksRealTabChanges() {
        SweetDetailActivity activity = startSweet(1).get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imgSweet)).getDrawable());
        // Sweet 1 is mochi; its title and description must come from its resources.
        assertEquals("Mochi 餅", ((TextView) activity.findViewById(R.id.txtSweetTitle)).getText().toString());
        assertEquals(activity.getString(R.string.desc_mochi),
                ((TextView) activity.findViewById(R.id.txtSweetDescription)).getText().toString());

        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"tabInfo", "tabBuy"}) {
            // Both the info tab and the buy tab must have an indicator icon.
            assertNotNull(shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorIcon());
        }
        // Switching the tab from code is expected to send exactly one hit.
        tabHost.setCurrentTab(1);
        verify(tracker, times(1)).send(anyMap());
    }

    @Test
    public void bannerRetriesAndTracksClicks() {
        // Delegates to the check used for the list screen, so the banners of both screens are held
        // to the same behaviour.
        SweetListActivityTest.assertBannerRetriesAndTracksClicks(startSweet(1), tracker);
    }

    @Test
    public void rotationKeepsTheSweetAndTabWithoutTrackingTheRestore() {
        // Sweet 4 is Ramune; moving to tab 1 sends the only hit of this test.
        ActivityController<SweetDetailActivity> controller = startSweet(4);
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        verify(tracker, times(1)).send(anyMap());

        // After recreation the tab and the sweet must be restored, and restoring the tab must not
        // send a second hit.
        controller.recreate();
        SweetDetailActivity activity = controller.get();
        assertEquals(1, ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertTrue(((TextView) activity.findViewById(R.id.txtSweetTitle)).getText().toString().startsWith("Ramune"));
        verify(tracker, times(1)).send(anyMap());
    }

    @Test
    public void ebaySearchLooksForADrinkInCategoryTwoAndASnackOtherwise() {
        // With an http viewer registered the search can start. Sweet 4 is in category 2 and
        // searches for a drink, while sweet 6 is not and searches for a snack, with the words
        // joined by plus signs.
        MainActivityTest.installViewer("http");
        SweetDetailActivity drink = startSweet(4).get();
        drink.findViewById(R.id.btnEbaySearch).performClick();
        assertEquals("http://www.ebay.es/sch/i.html?_nkw=japanese+drink+Ramune",
                shadowOf(drink).getNextStartedActivity().getDataString());
        verify(tracker, times(1)).send(anyMap());

        SweetDetailActivity snack = startSweet(6).get();
        snack.findViewById(R.id.btnEbaySearch).performClick();
        assertEquals("http://www.ebay.es/sch/i.html?_nkw=japanese+snack+Pocky",
                shadowOf(snack).getNextStartedActivity().getDataString());
    }

    @Test
    public void ebaySearchDoesNothingWhenNoAppTakesIt() {
        // No viewer is registered here, and the click must start nothing and send no hit.
        SweetDetailActivity activity = startSweet(4).get();
        activity.findViewById(R.id.btnEbaySearch).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        verify(tracker, never()).send(anyMap());
    }

    @Test
    public void upGoesToTheList() {
        SweetDetailActivity activity = startSweet(1).get();
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // The manifest names the sweet list as this screen's parent.
        assertEquals(SweetListActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }
}
