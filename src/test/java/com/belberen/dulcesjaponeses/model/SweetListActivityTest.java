/*
 * Robolectric tests of SweetListActivity, each started fresh with a CATEGORY_ID extra. The tracker
 * and the ClickCounter settings are static, so every test resets them first. Otherwise one test's
 * picks and tracked events would carry into the next. The ad tests take the listener the activity
 * installed and detach it from the real ad. They then put a Mockito mock into the activity's ad
 * field by reflection and call the listener by hand. This checks the activity's retry, tracking
 * and cleanup logic without any network ad.
 */
package com.belberen.dulcesjaponeses.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belberen.dulcesjaponeses.R;
import com.belberen.dulcesjaponeses.utils.ClickCounter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SweetListActivityTest {

    private Tracker tracker;

    @Before
    public void reset() {
        tracker = mock(Tracker.class);
        DulcesJaponeses.tracker = tracker;
        // With reminding on, picks count toward the rate dialog; both counters start at zero, so
        // each test counts its own picks only.
        ClickCounter.setRemindRating(true);
        ClickCounter.setRateDialogClicks(0);
        ClickCounter.setInterstitialClicks(0);
    }

    private ActivityController<SweetListActivity> startCategory(int categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweetListActivity.class)
                .putExtra("CATEGORY_ID", categoryId);
        // setup() takes the activity through create, start, resume and visible, so its views and
        // ad listeners exist on return.
        return Robolectric.buildActivity(SweetListActivity.class, intent).setup();
    }

    private static ListView list(SweetListActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static void pick(SweetListActivity activity, int position) {
        shadowOf(list(activity)).performItemClick(position);
        // Runs work posted to the main looper by the click, such as fragment transactions, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheCategorySweetsSortedByTitle() {
        ListView list = list(startCategory(1).get());
        // Category 1 holds three sweets, expected in alphabetical order.
        assertEquals(3, list.getAdapter().getCount());
        String[] titles = {"Dorayaki", "Mochi", "Taiyaki"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtSweetListTitle);
            // Only the start of the row title is checked.
            assertTrue(title.getText().toString().startsWith(titles[i]));
            ImageView thumbnail = list.getChildAt(i).findViewById(R.id.imgSweetThumbnail);
            assertNotNull(thumbnail.getDrawable());
        }
    }

    /**
     * Each banner's listener: a failed load is retried five seconds later, an ad click is tracked,
     * and leaving the screen cancels a pending retry and destroys the banner.
     */
    static void assertBannerRetriesAndTracksClicks(ActivityController<?> controller, Tracker tracker) {
        Activity activity = controller.get();
        AdView realAdView = activity.findViewById(R.id.adView);
        AdListener listener = realAdView.getAdListener();
        // From here only the test drives the listener, whatever the real ad reports.
        realAdView.setAdListener(null);
        AdView adView = mock(AdView.class);
        // Calls the activity makes through its adView field from now on reach the mock, so loadAd
        // and destroy can be counted.
        ReflectionHelpers.setField(activity, "adView", adView);

        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        // Worked timing: at 4900 ms no reload has happened, and at 5000 ms exactly one has, which
        // pins the retry delay in that 100 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        verify(adView, never()).loadAd(any(AdRequest.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        verify(adView).loadAd(any(AdRequest.class));

        listener.onAdLeftApplication();
        // Leaving the app through the ad sends one tracker event.
        verify(tracker).send(anyMap());

        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Still a single loadAd, the earlier one: destroying the activity dropped the retry
        // pending from the second failure.
        verify(adView).loadAd(any(AdRequest.class));
        verify(adView).destroy();
    }

    @Test
    public void bannerRetriesAndTracksClicks() {
        assertBannerRetriesAndTracksClicks(startCategory(1), tracker);
    }

    @Test
    public void onePanePickStartsTheDetailAndCountsForTheRateDialog() {
        SweetListActivity activity = startCategory(1).get();
        pick(activity, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SweetDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 (Dorayaki) carries sweet id 2; the default of 0 makes a missing extra fail.
        assertEquals(2, next.getIntExtra("SELECTED_SWEET", 0));
        assertEquals(1, ClickCounter.getRateDialogClicks());

        // With reminding off, a pick leaves the rate-dialog count at 1.
        ClickCounter.setRemindRating(false);
        pick(activity, 1);
        assertEquals(1, ClickCounter.getRateDialogClicks());
    }

    @Test
    public void enoughPicksShowTheInterstitialAndClosingItLoadsTheNext() {
        ActivityController<SweetListActivity> controller = startCategory(1);
        SweetListActivity activity = controller.get();
        InterstitialAd realAd = ReflectionHelpers.getField(activity, "mInterstitialAd");
        AdListener listener = realAd.getAdListener();
        realAd.setAdListener(null);
        InterstitialAd interstitial = mock(InterstitialAd.class);
        // Same swap as for the banner, so show and loadAd reach the mock.
        ReflectionHelpers.setField(activity, "mInterstitialAd", interstitial);

        int threshold = activity.getResources().getInteger(R.integer.clicks_for_interstitial);
        // Worked case: with a threshold of 5, picks 1 to 4 show nothing and pick 5 shows the ad.
        for (int i = 1; i < threshold; i++) {
            pick(activity, 0);
        }
        verify(interstitial, never()).show();
        pick(activity, 0);
        verify(interstitial).show();

        // Closing the ad resets the click count below the threshold and requests the next ad.
        listener.onAdClosed();
        assertFalse(ClickCounter.enoughForInsterstitial(activity));
        verify(interstitial).loadAd(any(AdRequest.class));

        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only the loadAd from onAdClosed is recorded, so destroy dropped the retry pending from
        // this failure.
        verify(interstitial).loadAd(any(AdRequest.class));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPanesMarkThePickAndShowItsDetailBesideTheList() {
        SweetListActivity activity = startCategory(3).get();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.sweet_detail_container);
        assertTrue(detail instanceof SweetDetailDefaultFragment);
        ImageView imgSweetDefault = activity.findViewById(R.id.imgSweetDefault);
        // Before any pick, the placeholder fragment shows an image that animates on tap.
        imgSweetDefault.performClick();
        assertNotNull(imgSweetDefault.getAnimation());

        pick(activity, 1);
        // In two panes the pick is marked checked and its detail replaces the placeholder in the
        // same activity.
        assertEquals(1, list(activity).getCheckedItemPosition());
        detail = activity.getSupportFragmentManager().findFragmentById(R.id.sweet_detail_container);
        assertTrue(detail instanceof SweetDetailFragment);
        // Row 1 of category 3 is sweet id 7, Senbei.
        assertEquals(7, detail.getArguments().getInt("SELECTED_SWEET"));
        TextView title = activity.findViewById(R.id.txtSweetTitle);
        assertTrue(title.getText().toString().startsWith("Senbei"));
        // No activity is started, unlike the one-pane case.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upReturnsHome() {
        SweetListActivity activity = startCategory(1).get();
        // A true result means the activity handled Up; its parent, read from the manifest, is
        // MainActivity.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), android.support.v4.app.NavUtils.getParentActivityName(activity));
    }
}
