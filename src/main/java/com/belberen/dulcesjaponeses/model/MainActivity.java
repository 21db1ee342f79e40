/*
 * Builds the home screen: a YouTube player, a grid of sweet categories read from DatabaseHelper,
 * and a rate button. When the YouTube app or API service is unavailable, the player is swapped for
 * an image that opens the video in a browser. reconfigUI places the player and the category list
 * side by side in landscape and stacked in portrait; it runs on create and on every configuration
 * change delivered here. ClickCounter holds a click count and a remind flag, which this activity
 * loads from its private preferences, saves on every resume and rating action, and checks in
 * onResume to decide whether to show the rate dialog.
 */
package com.belberen.dulcesjaponeses.model;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belberen.dulcesjaponeses.R;
import com.belberen.dulcesjaponeses.dao.Category;
import com.belberen.dulcesjaponeses.data.DatabaseHelper;
import com.belberen.dulcesjaponeses.utils.ClickCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private LinearLayout ytpLayout;
    private YouTubePlayer ytpMain;
    /**
     * Set once the first playback has switched the player from MINIMAL to DEFAULT style, so that
     * switch and its play event happen only once per activity instance.
     */
    private boolean ytStyleRestored;
    private ScrollView svLayCategories;
    private LinearLayout layCategories;
    private LinearLayout llAuxButtons;
    /**
     * Replaced by the list from DatabaseHelper in onCreate, not appended to.
     */
    ArrayList<Category> lstCategories = new ArrayList<>();
    /**
     * Activity-private preferences from getPreferences, a different store from the "SHARED_PREFS"
     * file that holds the analytics flag.
     */
    SharedPreferences sharedPref;
    /**
     * Non-null only while a dialog built by showRateDialog exists. Every button and the cancel
     * handler reset it to null, which lets onResume avoid stacking a second dialog.
     */
    private AlertDialog rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPref = getPreferences(Context.MODE_PRIVATE);
        // The remind flag defaults to true, and the stored click count is read only while
        // reminders are on; after the user has rated or chosen never, SWEET_CLICKS is not loaded.
        ClickCounter.setRemindRating(sharedPref.getBoolean("REMIND_RATING", true));
        if (ClickCounter.getRemindRating())
            ClickCounter.setRateDialogClicks(sharedPref.getInt("SWEET_CLICKS", 0));

        ytpLayout = findViewById(R.id.ytpLayout);
        YouTubePlayerFragment ytpFragment = (YouTubePlayerFragment) getFragmentManager()
                .findFragmentById(R.id.ytpMainFragment);

        TextView txtPresentation = findViewById(R.id.txtPresentation);

        svLayCategories = findViewById(R.id.svLayCategories);
        layCategories = findViewById(R.id.layCategories);
        llAuxButtons = findViewById(R.id.llAuxButtons);
        ImageButton btnRate = findViewById(R.id.btnRate);

        Typeface eb = Typeface.createFromAsset(getAssets(), "fonts/eb.ttf");
        txtPresentation.setTypeface(eb);

        // Must run after the view lookups above, because it reads ytpLayout, svLayCategories and
        // llAuxButtons.
        reconfigUI();

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // loadCategories iterates this list, so it has to be assigned first.
        lstCategories = databaseHelper.getCategories();
        loadCategories();

        // Both the installed app and the API service must be usable; otherwise the player
        // fragment's view is replaced by a static image.
        if (YouTubeIntents.isYouTubeInstalled(this) &&
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this) ==
                        YouTubeInitializationResult.SUCCESS) {
            ytpFragment.initialize(getString(R.string.googleapis_key),
                    new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                            ytpMain = youTubePlayer;
                            // A restored player keeps its previous state, so the style, listener
                            // and cued video are set up only on a fresh initialization.
                            if (!wasRestored) {
                                ytpMain.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                                ytpMain.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                                    @Override
                                    public void onPlaying() {
                                        // The player starts in MINIMAL style and switches to
                                        // DEFAULT on the first play; the flag keeps this and the
                                        // event from repeating on later plays.
                                        if (!ytStyleRestored) {
                                            ytpMain.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                                            ytStyleRestored = true;

                                            DulcesJaponeses.tracker.setScreenName("Home Screen");
                                            DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Video Main")
                                                    .setAction("Play")
                                                    .setLabel("ID: " + getString(R.string.yt_video_id)
                                                            + " / Title: " + getString(R.string.yt_video_title))
                                                    .setValue(1)
                                                    .build());
                                        }
                                    }

                                    @Override
                                    public void onPaused() {
                                    }

                                    @Override
                                    public void onStopped() {
                                    }

                                    @Override
                                    public void onBuffering(boolean isBuffering) {
                                    }

                                    @Override
                                    public void onSeekTo(int newPositionMillis) {
                                    }
                                });

                                // cueVideo loads the video without starting it; the user's own
                                // play press then reaches onPlaying.
                                ytpMain.cueVideo(getString(R.string.yt_video_id));
                            }
                        }

                        // A failed initialization leaves the fragment in place and shows no
                        // fallback image.
                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                            YouTubeInitializationResult youTubeInitializationResult) {
                        }
                    });
        } else {
            // Fallback path: the player fragment's view is removed, and the no-player image is
            // inserted at index 0 so it takes the player's place in ytpLayout.
            ytpLayout.removeView(ytpFragment.getView());
            View vLayNoPlayer = getLayoutInflater().inflate(R.layout.layout_noplayer, ytpLayout, false);
            ImageView imgNoPlayer = vLayNoPlayer.findViewById(R.id.imgNoPlayer);
            imgNoPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DulcesJaponeses.tracker.setScreenName("Home Screen");
                    DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Video Main")
                            .setAction("Play on browser")
                            .setLabel("ID: " + getString(R.string.yt_video_id)
                                    + " / Title: " + getString(R.string.yt_video_title))
                            .setValue(1)
                            .build());

                    // Opens the watch URL in whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.youtube.com/watch?v="
                            + getString(R.string.yt_video_id)));
                    startActivity(intent);
                }
            });
            ytpLayout.addView(imgNoPlayer, 0);
        }

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                // The market: URI is tried first; if no activity can handle it,
                // ActivityNotFoundException falls back to the web store page.
                try {
                    intent.setData(Uri.parse("market://details?id=com.belberen.dulcesjaponeses"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belberen.dulcesjaponeses"));
                    startActivity(intent);
                }

                DulcesJaponeses.tracker.setScreenName("Home Screen");
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Button")
                        .setAction("Click")
                        .setLabel("Rate")
                        .setValue(1)
                        .build());

                // Rating from this button counts the same as accepting the dialog. The counter
                // resets, reminders stop, and both values are saved at once so a restart does not
                // bring the dialog back.
                ClickCounter.setRateDialogClicks(0);
                ClickCounter.setRemindRating(false);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("SWEET_CLICKS", ClickCounter.getRateDialogClicks());
                editor.putBoolean("REMIND_RATING", ClickCounter.getRemindRating());
                editor.apply();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the layout rules for the new orientation to the existing views instead of
        // rebuilding them.
        reconfigUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog needs three things: none is already showing, ClickCounter.enoughForRate
        // returns true, and reminders are still on. Because the ifs are nested, enoughForRate is
        // not called while a dialog is showing.
        if (!((rateDialog != null) && rateDialog.isShowing()))
            if (ClickCounter.enoughForRate(this))
                if (ClickCounter.getRemindRating())
                    showRateDialog();

        // Saves the current ClickCounter values on every return to this screen, whether or not a
        // dialog appears.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("SWEET_CLICKS", ClickCounter.getRateDialogClicks());
        editor.putBoolean("REMIND_RATING", ClickCounter.getRemindRating());
        editor.apply();
    }

    /**
     * NewApi is suppressed because START_OF and END_OF are used only behind the JELLY_BEAN_MR1
     * check below.
     */
    @SuppressLint("NewApi")
    private void reconfigUI() {

        // Both casts require ytpLayout and svLayCategories to sit directly inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams lpYtp = (RelativeLayout.LayoutParams) ytpLayout.getLayoutParams();
        RelativeLayout.LayoutParams lpSv = (RelativeLayout.LayoutParams) svLayCategories.getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // An anchor of 0 removes a rule. The portrait rules are cleared first, because a
            // leftover ALIGN_PARENT_TOP, BELOW or ABOVE would fight the side-by-side placement
            // around centerView.
            lpYtp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lpSv.addRule(RelativeLayout.BELOW, 0);
            lpSv.addRule(RelativeLayout.ABOVE, 0);

            lpYtp.addRule(RelativeLayout.LEFT_OF, R.id.centerView);
            lpSv.addRule(RelativeLayout.RIGHT_OF, R.id.centerView);

            // START_OF and END_OF exist from API 17 on and mirror LEFT_OF and RIGHT_OF for
            // right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lpYtp.addRule(RelativeLayout.START_OF, R.id.centerView);
                lpSv.addRule(RelativeLayout.END_OF, R.id.centerView);
            }

            // The auxiliary buttons are shown only in landscape.
            llAuxButtons.setVisibility(View.VISIBLE);
        } else {
            // Clears the landscape rules the same way before pinning the player to the top and
            // putting the list below it.
            lpYtp.addRule(RelativeLayout.LEFT_OF, 0);
            lpSv.addRule(RelativeLayout.RIGHT_OF, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lpYtp.addRule(RelativeLayout.START_OF, 0);
                lpSv.addRule(RelativeLayout.END_OF, 0);
            }

            lpYtp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpSv.addRule(RelativeLayout.BELOW, R.id.ytpLayout);

            llAuxButtons.setVisibility(View.GONE);
        }
    }

    // Categories are laid out two per row
    private void loadCategories() {

        // Each row view has two slots found by tag. flIndex says which slot the next category
        // fills (0 left, 1 right); rowIndex counts categories placed so far, not rows.
        View vLayRow = getLayoutInflater().inflate(R.layout.layout_category, layCategories, false);

        FrameLayout flCategory1 = vLayRow.findViewWithTag("flCategory1");
        FrameLayout flCategory2 = vLayRow.findViewWithTag("flCategory2");
        ImageView imgCategory1 = vLayRow.findViewWithTag("imgCategory1");
        ImageView imgCategory2 = vLayRow.findViewWithTag("imgCategory2");
        TextView txtCategory1 = vLayRow.findViewWithTag("txtCategory1");
        TextView txtCategory2 = vLayRow.findViewWithTag("txtCategory2");

        int flIndex = 0, rowIndex = 0;

        // final so that each click listener captures its own category.
        for (final Category category : lstCategories) {
            if (flIndex == 0) {
                flCategory1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, SweetListActivity.class);
                        intent.putExtra("CATEGORY_ID", category.getId());
                        startActivity(intent);

                        DulcesJaponeses.tracker.setScreenName("Home Screen");
                        DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Category")
                                .setAction("Click")
                                .setLabel(category.getName())
                                .setValue(1)
                                .build());
                    }
                });

                // The image and title are looked up by name as ic_<name> and title_<name>;
                // getIdentifier returns 0 when no such resource exists.
                imgCategory1.setImageResource(getResources().getIdentifier("ic_" + category.getName(),
                        "drawable", getPackageName()));
                txtCategory1.setText(getText(getResources().getIdentifier("title_" + category.getName(),
                        "string", getPackageName())));

                flIndex++;
                rowIndex++;
            } else {
                flCategory2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, SweetListActivity.class);
                        intent.putExtra("CATEGORY_ID", category.getId());
                        startActivity(intent);

                        DulcesJaponeses.tracker.setScreenName("Home Screen");
                        DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Category")
                                .setAction("Click")
                                .setLabel(category.getName())
                                .setValue(1)
                                .build());
                    }
                });

                imgCategory2.setImageResource(getResources().getIdentifier("ic_" + category.getName(),
                        "drawable", getPackageName()));
                txtCategory2.setText(getText(getResources().getIdentifier("title_" + category.getName(),
                        "string", getPackageName())));

                // A row is attached only once its right slot is filled, or after the loop when it
                // holds a single category.
                layCategories.addView(vLayRow);
                flIndex = 0;
                rowIndex++;

                // With three categories, the first fills slot 1 (flIndex 1, rowIndex 1). The
                // second fills slot 2, the row is added and rowIndex becomes 2, and since 2 < 3 a
                // fresh row is inflated for the third. With exactly two categories 2 < 2 fails, so
                // no spare row is inflated.
                if (rowIndex < lstCategories.size()) {
                    vLayRow = getLayoutInflater().inflate(R.layout.layout_category, layCategories, false);
                    flCategory1 = vLayRow.findViewWithTag("flCategory1");
                    flCategory2 = vLayRow.findViewWithTag("flCategory2");
                    imgCategory1 = vLayRow.findViewWithTag("imgCategory1");
                    imgCategory2 = vLayRow.findViewWithTag("imgCategory2");
                    txtCategory1 = vLayRow.findViewWithTag("txtCategory1");
                    txtCategory2 = vLayRow.findViewWithTag("txtCategory2");
                }
            }
        }

        // With an odd count, the last row has only its left slot filled, so the right slot is
        // hidden and the row attached. With an empty list nothing is added and the first inflated
        // row is dropped.
        if (flIndex == 1) {
            flCategory2.setVisibility(View.GONE);
            layCategories.addView(vLayRow);
        }
    }

    /**
     * Every outcome resets the click count; OK and never also turn reminders off, while later and
     * cancel keep them on.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_rate);

        // OK does the same as the rate button: it opens the store, resets the counter, stops
        // reminders, saves, then dismisses.
        builder.setPositiveButton(getString(R.string.text_dialog_rate_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();

                try {
                    intent.setData(Uri.parse("market://details?id=com.belberen.dulcesjaponeses"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belberen.dulcesjaponeses"));
                    startActivity(intent);
                }
                DulcesJaponeses.tracker.setScreenName("Home Screen");
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate Dialog")
                        .setAction("Click")
                        .setLabel("OK Button")
                        .setValue(1)
                        .build());

                ClickCounter.setRateDialogClicks(0);
                ClickCounter.setRemindRating(false);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("SWEET_CLICKS", ClickCounter.getRateDialogClicks());
                editor.putBoolean("REMIND_RATING", ClickCounter.getRemindRating());
                editor.apply();

                rateDialog.dismiss();
                rateDialog = null;
            }
        });

        // Later resets only the count and keeps reminders on, so the dialog returns once
        // ClickCounter.enoughForRate is true again.
        builder.setNegativeButton(getString(R.string.text_dialog_rate_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClickCounter.setRateDialogClicks(0);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("SWEET_CLICKS", ClickCounter.getRateDialogClicks());
                editor.apply();

                DulcesJaponeses.tracker.setScreenName("Home Screen");
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate Dialog")
                        .setAction("Click")
                        .setLabel("Remind Button")
                        .setValue(1)
                        .build());

                rateDialog.dismiss();
                rateDialog = null;
            }
        });

        // Never stops reminders as OK does, but without opening the store.
        builder.setNeutralButton(getString(R.string.text_dialog_rate_never), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClickCounter.setRateDialogClicks(0);

                ClickCounter.setRemindRating(false);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("SWEET_CLICKS", ClickCounter.getRateDialogClicks());
                editor.putBoolean("REMIND_RATING", ClickCounter.getRemindRating());
                editor.apply();

                DulcesJaponeses.tracker.setScreenName("Home Screen");
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate Dialog")
                        .setAction("Click")
                        .setLabel("Never Button")
                        .setValue(1)
                        .build());

                rateDialog.dismiss();
                rateDialog = null;
            }
        });

        // A back press or touch outside cancels the dialog, and it is handled like later.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ClickCounter.setRateDialogClicks(0);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("SWEET_CLICKS", ClickCounter.getRateDialogClicks());
                editor.apply();

                DulcesJaponeses.tracker.setScreenName("Home Screen");
                DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate Dialog")
                        .setAction("Click")
                        .setLabel("Outbounds, auto remind")
                        .setValue(1)
                        .build());

                rateDialog.dismiss();
                rateDialog = null;
            }
        });

        // The field is assigned before show, so the button handlers and onResume see the current
        // dialog.
        rateDialog = builder.create();
        rateDialog.show();

    }

}
