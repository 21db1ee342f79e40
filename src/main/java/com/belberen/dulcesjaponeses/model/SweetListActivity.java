package com.belberen.dulcesjaponeses.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.belberen.dulcesjaponeses.R;
import com.belberen.dulcesjaponeses.utils.ClickCounter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

/**
 * An activity representing a list of Sweets. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link SweetDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link SweetListFragment} and the item details
 * (if present) is a {@link SweetDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link SweetListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class SweetListActivity extends FragmentActivity
        implements SweetListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    /**
     * Banner view from the layout; it must exist in every layout variant because it is used
     * without a null check.
     */
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    /** Posts the ad retries, so that onDestroy can cancel them. */
    private final Handler retryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_list);

        FragmentManager fm = getSupportFragmentManager();

        // The detail container decides two-pane mode; its presence in the inflated layout is the
        // only signal used.
        if (findViewById(R.id.sweet_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the activity should be
            // in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((SweetListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.sweet_list))
                    .setActivateOnItemClick(true);

            Fragment sweetFragment = fm.findFragmentById(R.id.sweet_detail_container);
            // Keeps a detail fragment restored after recreation and only puts the placeholder in
            // when the container is empty or holds something else.
            if (sweetFragment == null || !(sweetFragment instanceof SweetDetailFragment)) {
                SweetDetailDefaultFragment defaultFragment = new SweetDetailDefaultFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.sweet_detail_container, defaultFragment).commit();
            }
        }

        /* BANNER AD */
        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Retries a failed banner load after 5 * 1000 = 5000 ms; every failure schedules
                // another attempt until the activity is destroyed.
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAdBanner();
                    }
                }, 5 * 1000);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Set screen name.
                DulcesJaponeses.tracker.setScreenName("Sweet List Screen");

                // Send an event.
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad")
                        .setAction("Click")
                        .setLabel("Sweet List Banner")
                        .setValue(1)
                        .build());
            }
        });
        // The first load starts only after the listener is set, so its failure is retried too.
        loadAdBanner();

        /* INTERSTITIAL */
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Set screen name.
                DulcesJaponeses.tracker.setScreenName("Sweet List Screen");

                // Send an event.
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad")
                        .setAction("Click")
                        .setLabel("Sweet List Interstitial Ad every X clicks")
                        .setValue(1)
                        .build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Same 5000 ms retry as the banner, also until the activity is destroyed.
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial();
                    }
                }, 5 * 1000);
            }

            // Closing the ad resets the click count and preloads the next one, so the next show
            // happens only after the threshold is reached again.
            @Override
            public void onAdClosed() {
                //Reset the counter
                ClickCounter.setInterstitialClicks(0);
                // Load the next ad
                loadInterstitial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Interstitial ad open.

                // Set screen name.
                DulcesJaponeses.tracker.setScreenName("Sweet List Screen");

                // Send an event.
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad")
                        .setAction("Impression")
                        .setLabel("Sweet List Interstitial Ad every X clicks")
                        .setValue(1)
                        .build());
            }
        });

        // Load Ads
        loadInterstitial();
    }

    @Override
    protected void onDestroy() {
        // Pending retries and ad callbacks would otherwise keep loading ads for this finished
        // activity and hold it in memory.
        retryHandler.removeCallbacksAndMessages(null);
        mInterstitialAd.setAdListener(null);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(Integer sweetId) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putInt("SELECTED_SWEET", sweetId);
            SweetDetailFragment fragment = new SweetDetailFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().replace(R.id.sweet_detail_container, fragment).commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, SweetDetailActivity.class);
            detailIntent.putExtra("SELECTED_SWEET", sweetId);
            startActivity(detailIntent);
        }

        // Rating clicks are counted only while the reminder is still on.
        if (ClickCounter.getRemindRating()) {
            //Up the dialog clicks
            ClickCounter.upRateDialogClicks();
        }

        // Up the interstitial ad clicks
        ClickCounter.upInterstitialClicks();
        // See if it's time to show the ad and show it
        if (ClickCounter.enoughForInsterstitial(this)) {
            // show() is called without checking that the ad finished loading.
            mInterstitialAd.show();
        }
    }

    /**
     * Loads the banner ad in the adView via an AdRequest
     * with device testing added.
     */
    private void loadAdBanner() {
        // Requests listed as test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2CB369EFBA596D28A42D269C8E7DA3E3")
                .addTestDevice("6B9FAB811C27EB01571B663866FA5330")
                .addTestDevice("7DE21C550DB67BF3540FFEDE9DB3187F")
                .build();
        // Start loading the ad in the background
        adView.loadAd(adRequest);
    }

    /**
     * Loads the interstitial ad with the device testing added.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2CB369EFBA596D28A42D269C8E7DA3E3")
                .addTestDevice("6B9FAB811C27EB01571B663866FA5330")
                .addTestDevice("7DE21C550DB67BF3540FFEDE9DB3187F")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
