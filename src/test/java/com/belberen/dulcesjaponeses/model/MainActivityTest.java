/*
 * Robolectric tests of the home screen: the category grid and its clicks, the portrait and
 * landscape layouts, the video area with and without the YouTube app, the rate button, the rate
 * dialog and the options menu. Before each test a fresh mocked Tracker is put in the static field,
 * and the tests count the hits it is sent. Store and browser starts are checked by registering a
 * fake viewer for one scheme with installViewer. The rate dialog is driven by writing SWEET_CLICKS
 * and REMIND_RATING into the activity's own preferences before the activity starts.
 */
package com.belberen.dulcesjaponeses.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberen.dulcesjaponeses.R;
import com.belberen.dulcesjaponeses.data.DatabaseHelper;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected targets of the rate action: the store app's scheme first, and the store web page
     * when nothing handles that scheme.
     */
    private static final String MARKET = "market://details?id=com.belberen.dulcesjaponeses";
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.belberen.dulcesjaponeses";

    private final Context context = RuntimeEnvironment.getApplication();
    private Tracker tracker;

    @Before
    public void mockTracker() {
        tracker = mock(Tracker.class);
        DulcesJaponeses.tracker = tracker;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The preferences that MainActivity gets with getPreferences. */
    private SharedPreferences homePreferences() {
        // getPreferences names its file after the activity's class name relative to the app
        // package.
        return context.getSharedPreferences("model.MainActivity", Context.MODE_PRIVATE);
    }

    /** Lets only a viewer of this scheme take implicit intents; any other start then throws. */
    static void installViewer(String scheme) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Registers one fake component that answers ACTION_VIEW for the chosen scheme only. Its
        // filter includes the default category, which implicit intents passed to startActivity
        // carry.
        shadowOf(packageManager).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(packageManager).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void homeListsTheCategoriesTwoToARowAndOpensTheirSweets() {
        MainActivity activity = start();
        ViewGroup layCategories = activity.findViewById(R.id.layCategories);
        // The presentation text, then a full row and a half row for the three categories.
        assertEquals(3, layCategories.getChildCount());
        // Row 2 holds the third category alone: its first cell is filled, and its second cell is
        // hidden rather than left empty.
        View lastRow = layCategories.getChildAt(2);
        assertEquals("Aperitivos", ((TextView) lastRow.findViewWithTag("txtCategory1")).getText().toString());
        assertEquals(View.GONE, lastRow.findViewWithTag("flCategory2").getVisibility());
        ImageView imgCategory = lastRow.findViewWithTag("imgCategory1");
        // The icon must be the ic_ drawable named after the category.
        assertEquals(R.drawable.ic_aperitivos, shadowOf(imgCategory.getDrawable()).getCreatedFromResId());
        View firstRow = layCategories.getChildAt(1);
        assertEquals("Bebidas", ((TextView) firstRow.findViewWithTag("txtCategory2")).getText().toString());

        // Clicking the second cell of the first row opens the list for category 2, passed as
        // CATEGORY_ID, and sends one hit.
        firstRow.findViewWithTag("flCategory2").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SweetListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("CATEGORY_ID", 0));
        verify(tracker).send(anyMap());
    }

    @Test
    public void anEvenCountFillsEveryRow() {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Deleting category 3 before the activity starts leaves two categories, which fill one row
        // with both cells visible, next to the presentation text.
        databaseHelper.getWritableDatabase().delete("Categories", "id=?", new String[]{"3"});
        databaseHelper.close();
        ViewGroup layCategories = start().findViewById(R.id.layCategories);
        assertEquals(2, layCategories.getChildCount());
        assertEquals(View.VISIBLE, layCategories.getChildAt(1).findViewWithTag("flCategory2").getVisibility());
    }

    @Test
    public void landscapePutsPlayerAndListSideBySide() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View llAuxButtons = activity.findViewById(R.id.llAuxButtons);
        RelativeLayout.LayoutParams lpSv =
                (RelativeLayout.LayoutParams) activity.findViewById(R.id.svLayCategories).getLayoutParams();
        // In portrait the auxiliary buttons are hidden and the category list sits below the
        // player.
        assertEquals(View.GONE, llAuxButtons.getVisibility());
        assertEquals(R.id.ytpLayout, lpSv.getRules()[RelativeLayout.BELOW]);

        rotate(controller, Configuration.ORIENTATION_LANDSCAPE, "+land");
        // The same instance survives the rotation, so the activity handles the change itself and
        // rewrites the layout rules of the views it already has.
        assertSame(activity, controller.get());
        assertEquals(View.VISIBLE, llAuxButtons.getVisibility());
        // Landscape clears the BELOW rule and places the list to the right of centerView. It also
        // places the player to the left of centerView, no longer pinned to the top.
        assertEquals(0, lpSv.getRules()[RelativeLayout.BELOW]);
        assertEquals(R.id.centerView, lpSv.getRules()[RelativeLayout.RIGHT_OF]);
        RelativeLayout.LayoutParams lpYtp =
                (RelativeLayout.LayoutParams) activity.findViewById(R.id.ytpLayout).getLayoutParams();
        assertEquals(R.id.centerView, lpYtp.getRules()[RelativeLayout.LEFT_OF]);
        assertEquals(0, lpYtp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        rotate(controller, Configuration.ORIENTATION_PORTRAIT, "+port");
        // Back in portrait, the auxiliary buttons are hidden again and the list returns below the
        // player.
        assertEquals(View.GONE, llAuxButtons.getVisibility());
        assertEquals(0, lpSv.getRules()[RelativeLayout.RIGHT_OF]);
        assertEquals(R.id.ytpLayout, lpSv.getRules()[RelativeLayout.BELOW]);
    }

    private void rotate(ActivityController<MainActivity> controller, int orientation, String qualifier) {
        // Changing the qualifiers makes the resources match the new orientation before the
        // configuration change reaches the activity.
        RuntimeEnvironment.setQualifiers(qualifier);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.orientation = orientation;
        controller.configurationChange(configuration);
    }

    @Test
    public void withYouTubeThePlayerCuesTheVideoAndTheFirstPlayRestoresItsStyle() {
        // Installing a package with the YouTube app's name is enough to take the player branch.
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        shadowOf(context.getPackageManager()).installPackage(youTube);
        MainActivity activity = start();

        LinearLayout ytpLayout = activity.findViewById(R.id.ytpLayout);
        TextView player = (TextView) ytpLayout.getChildAt(0);
        // The first child is read as a TextView naming the cued video and its style: minimal at
        // first and default after the first click. The second click sends no further hit.
        assertEquals("VIDEO_ID (MINIMAL)", player.getText().toString());
        player.performClick();
        player.performClick();
        assertEquals("VIDEO_ID (DEFAULT)", player.getText().toString());
        verify(tracker, times(1)).send(anyMap());
    }

    @Test
    public void withoutYouTubeTheImageOpensTheVideoPage() {
        MainActivity activity = start();
        LinearLayout ytpLayout = activity.findViewById(R.id.ytpLayout);
        // Without that package the area holds only the imgNoPlayer image, whose click opens the
        // video's web page and sends one hit.
        assertEquals(1, ytpLayout.getChildCount());
        View imgNoPlayer = ytpLayout.getChildAt(0);
        assertEquals(R.id.imgNoPlayer, imgNoPlayer.getId());

        imgNoPlayer.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.youtube.com/watch?v=VIDEO_ID", next.getDataString());
        verify(tracker, times(1)).send(anyMap());
    }

    @Test
    public void rateButtonOpensTheStoreAppAndStopsReminders() {
        installViewer("market");
        MainActivity activity = start();
        // Written after start, so only the rate button can reset it. The click must open the store
        // app, set SWEET_CLICKS to zero and turn REMIND_RATING off.
        homePreferences().edit().putInt("SWEET_CLICKS", 4).apply();

        activity.findViewById(R.id.btnRate).performClick();
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, homePreferences().getInt("SWEET_CLICKS", -1));
        assertFalse(homePreferences().getBoolean("REMIND_RATING", true));
    }

    @Test
    public void rateButtonFallsBackToTheStorePageWithoutAStoreApp() {
        // Only an https viewer exists, so starting the market intent throws and the test expects
        // the store page to be opened instead.
        installViewer("https");
        MainActivity activity = start();
        activity.findViewById(R.id.btnRate).performClick();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private AlertDialog startWithEnoughClicks() {
        homePreferences().edit()
                .putInt("SWEET_CLICKS", context.getResources().getInteger(R.integer.clicks_for_rate)).commit();
        start();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main looper, such as the dismissal, before the test
        // checks any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateDialogOkRatesAndStopsReminders() {
        installViewer("market");
        AlertDialog dialog = startWithEnoughClicks();
        assertTrue(dialog.isShowing());
        // OK must close the dialog, open the store app, reset the count and stop reminders.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(MARKET, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(0, homePreferences().getInt("SWEET_CLICKS", -1));
        assertFalse(homePreferences().getBoolean("REMIND_RATING", true));
    }

    @Test
    public void rateDialogLaterAndCancelResetTheCountAndKeepReminders() {
        AlertDialog dialog = startWithEnoughClicks();
        // Later resets the count to 0 but keeps reminders on.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        SharedPreferences preferences = homePreferences();
        assertEquals(0, preferences.getInt("SWEET_CLICKS", -1));
        assertTrue(preferences.getBoolean("REMIND_RATING", false));

        dialog = startWithEnoughClicks();
        // Cancelling must act like Later, and each of the two dialogs sends one hit.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, preferences.getInt("SWEET_CLICKS", -1));
        assertTrue(preferences.getBoolean("REMIND_RATING", false));
        verify(tracker, times(2)).send(anyMap());
    }

    @Test
    public void rateDialogNeverStopsRemindersWithoutOpeningTheStore() {
        AlertDialog dialog = startWithEnoughClicks();
        // Never turns reminders off and resets the count, and no store start is recorded.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        SharedPreferences preferences = homePreferences();
        assertFalse(preferences.getBoolean("REMIND_RATING", true));
        assertEquals(0, preferences.getInt("SWEET_CLICKS", -1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rateDialogShowsOnceAndNotAfterReminders() {
        int threshold = context.getResources().getInteger(R.integer.clicks_for_rate);
        // One click below the threshold shows no dialog.
        homePreferences().edit().putInt("SWEET_CLICKS", threshold - 1).commit();
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        homePreferences().edit()
                .putInt("SWEET_CLICKS", 99).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        controller.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        homePreferences().edit()
                .putBoolean("REMIND_RATING", false).commit();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void optionsMenuOpensAbout() {
        MainActivity activity = start();
        // The about item must start AboutActivity.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
