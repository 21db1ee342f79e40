/*
 * Two startup checks. The first expects the tracker to exist and opt-out to be off when no flag is
 * stored, and then draws the home screen. The second stores the flag as false and expects a second
 * run of the application's onCreate to turn opt-out on.
 */
package com.belberen.dulcesjaponeses.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android does: the manifest's application class, then its launcher activity,
 * whose window is written to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsWithTrackerAndWritesTheHomeScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DulcesJaponeses);
        assertNotNull(DulcesJaponeses.tracker);
        assertFalse(DulcesJaponeses.analytics.getAppOptOut());

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // The decor view already has its size after setup, and the bitmap takes that size; drawing
        // into it relies on the class's native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/main.png");
        // Creates target/screenshots when it is missing; the file is overwritten on each run.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startAppliesTheStoredOptOut() {
        Application application = RuntimeEnvironment.getApplication();
        application.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("ALLOW_GA_TRACKING", false).commit();
        // Calling onCreate again makes the application read the flag that was just written.
        application.onCreate();
        assertTrue(DulcesJaponeses.analytics.getAppOptOut());
    }
}
