/*
 * Before any activity starts, creates the process-wide GoogleAnalytics instance and tracker that
 * every screen uses through these static fields. It applies the stored opt-out from
 * "SHARED_PREFS", and tracking stays allowed while no value is stored.
 */
package com.belberen.dulcesjaponeses.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belberen.dulcesjaponeses.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class DulcesJaponeses extends Application {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPref = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

        analytics = GoogleAnalytics.getInstance(DulcesJaponeses.this);
        analytics.setAppOptOut(!sharedPref.getBoolean("ALLOW_GA_TRACKING", true));

        tracker = analytics.newTracker(R.xml.global_tracker_config);
        tracker.enableAdvertisingIdCollection(true);
    }
}
