/*
 * Shows the about screen with a checkbox that turns analytics collection on or off. The checkbox
 * starts from the ALLOW_GA_TRACKING flag in the "SHARED_PREFS" file, which the DulcesJaponeses
 * application class also reads at startup. Every change updates the shared static GoogleAnalytics
 * opt-out and writes the flag back, so the choice survives restarts.
 */
package com.belberen.dulcesjaponeses.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belberen.dulcesjaponeses.R;
import com.google.android.gms.analytics.HitBuilders;

public class AboutActivity extends AppCompatActivity {
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Same preferences file and key that the application class reads in its onCreate, so what
        // is saved here decides the opt-out on the next launch.
        sharedPref = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        final CheckBox chkAllowGATracking = findViewById(R.id.chkAllowGATracking);
        // getSupportActionBar() returns null when the theme has no action bar; the catch keeps the
        // screen usable without the Up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A missing key defaults to true, the same default the application class uses, so tracking
        // stays on until the user unchecks it.
        chkAllowGATracking.setChecked(sharedPref.getBoolean("ALLOW_GA_TRACKING", true));
        chkAllowGATracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The opt-out is lifted before sending on enable and applied only after sending on
                // disable, so the toggle event itself is recorded in both directions.
                if (isChecked) {
                    DulcesJaponeses.analytics.setAppOptOut(!isChecked);
                    DulcesJaponeses.tracker.setScreenName("About Screen");
                    DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Google Analytics Service")
                            .setAction("Enable/Disable")
                            .setLabel(isChecked ? "GA Enabled" : "GA Disabled")
                            .setValue(1)
                            .build());
                } else {
                    DulcesJaponeses.tracker.setScreenName("About Screen");
                    DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Google Analytics Service")
                            .setAction("Enable/Disable")
                            .setLabel(isChecked ? "GA Enabled" : "GA Disabled")
                            .setValue(1)
                            .build());
                    DulcesJaponeses.analytics.setAppOptOut(!isChecked);
                }
                SharedPreferences.Editor editor = sharedPref.edit();
                // The checkbox already holds the new state here.
                editor.putBoolean("ALLOW_GA_TRACKING", chkAllowGATracking.isChecked());
                editor.apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
