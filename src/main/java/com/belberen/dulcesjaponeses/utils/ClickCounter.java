package com.belberen.dulcesjaponeses.utils;

import android.content.Context;

import com.belberen.dulcesjaponeses.R;

/**
 * Process-wide counts of sweet picks: one for the rate dialog, which MainActivity saves in its
 * preferences with the remind flag, and one for the interstitial ad. The thresholds are the
 * integer resources clicks_for_rate and clicks_for_interstitial.
 */
public class ClickCounter {

    private static boolean remindRating = true;

    private static int rateDialogClicks;

    private static int interstitialClicks;

    public static boolean getRemindRating() {
        return remindRating;
    }

    public static void setRemindRating(boolean remindRating) {
        ClickCounter.remindRating = remindRating;
    }

    public static int getRateDialogClicks() {
        return rateDialogClicks;
    }

    public static void setRateDialogClicks(int rateDialogClicks) {
        ClickCounter.rateDialogClicks = rateDialogClicks;
    }

    public static void upRateDialogClicks() {
        rateDialogClicks++;
    }

    public static void setInterstitialClicks(int interstitialClicks) {
        ClickCounter.interstitialClicks = interstitialClicks;
    }

    public static void upInterstitialClicks() {
        interstitialClicks++;
    }

    public static boolean enoughForRate(Context context) {
        return rateDialogClicks >= context.getResources().getInteger(R.integer.clicks_for_rate);
    }

    public static boolean enoughForInsterstitial(Context context) {
        return interstitialClicks >= context.getResources().getInteger(R.integer.clicks_for_interstitial);
    }
}
