/*
 * Hosts the detail screen for one sweet. It shows a banner ad and, on first creation, adds a
 * SweetDetailFragment to sweet_detail_container with the SELECTED_SWEET id from the launching
 * intent. The ad listener reloads the banner after each failed load and records ad clicks that
 * leave the app as tracker events. Up navigation always goes to SweetListActivity.
 */
package com.belberen.dulcesjaponeses.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belberen.dulcesjaponeses.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

public class SweetDetailActivity extends AppCompatActivity {
    private AdView adView;
    /** Posts the banner retries, so that onDestroy can cancel them. */
    private final Handler retryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_detail);

        // Dereferenced without a null check, so this screen requires a theme with an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The Handler is created on the main thread, so the retry runs there; retries
                // repeat 5000 ms apart for as long as loads keep failing, until onDestroy.
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAdBanner();
                    }
                }, 5000);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                DulcesJaponeses.tracker.setScreenName("Sweet Detail Screen");
                DulcesJaponeses.tracker.send(
                        new HitBuilders.EventBuilder()
                                .setCategory("Ad")
                                .setAction("Click")
                                .setLabel("Sweet Detail Banner (Single Pane)")
                                .setValue(1)
                                .build());
            }
        });
        loadAdBanner();

        // After recreation the fragment manager restores the existing fragment, and adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("SELECTED_SWEET",
                    getIntent().getIntExtra("SELECTED_SWEET", 1));
            SweetDetailFragment sweetDetailFragment = new SweetDetailFragment();
            sweetDetailFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sweet_detail_container, sweetDetailFragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending retries and the banner would otherwise keep this finished activity alive.
        retryHandler.removeCallbacksAndMessages(null);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The explicit intent makes Up always target SweetListActivity, whichever screen
            // opened this one.
            NavUtils.navigateUpTo(this, new Intent(SweetDetailActivity.this, SweetListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a fresh request on every call, both for the first load and for each retry; the listed
     * test devices receive test ads.
     */
    private void loadAdBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2CB369EFBA596D28A42D269C8E7DA3E3")
                .addTestDevice("6B9FAB811C27EB01571B663866FA5330")
                .addTestDevice("7DE21C550DB67BF3540FFEDE9DB3187F")
                .build();

        adView.loadAd(adRequest);
    }
}
