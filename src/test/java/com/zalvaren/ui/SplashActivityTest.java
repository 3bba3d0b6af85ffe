/*
 * Robolectric tests for the splash screen, which waits about three seconds on the main looper. It
 * then opens the dashboard for a signed-in user, closes for anyone else, or shows a no-internet
 * snackbar and checks again. openAndWait advances the clock in two steps to pin down the delay:
 * the splash is still open at 2900 ms and has acted by 3000 ms.
 */
package com.zalvaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalvaren.ActivityTestBase;
import com.zalvaren.utils.Const;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends ActivityTestBase {

    static SplashActivity openAndWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // Proves the splash hasn't acted before 2900 ms.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return splash;
    }

    @Test
    public void signedInOpensDashboard() {
        signIn();
        SplashActivity splash = openAndWait();
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void notSignedInCloses() {
        SplashActivity splash = openAndWait();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // Marking first-time setup as completed is not enough: without signIn, the splash still
        // closes without opening the dashboard.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE);
        preferences.edit().putString(Const.PREF_USER_FIRSTTIME, "Completed").commit();
        splash = openAndWait();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsSnackbarAndChecksAgain() {
        signIn();
        // Keeps the returned NetworkInfo so the test can restore it below.
        NetworkInfo network = setNetwork(null);
        SplashActivity splash = openAndWait();
        assertEquals("No internet available", snackbarText(splash.findViewById(android.R.id.content)));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        setNetwork(network);
        // Once the network is back, another 3000 ms of looper time lets the repeated check open
        // the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        signIn();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Leaving and destroying the splash before its delay ends must cancel or skip the pending
        // step, so idling past 3000 ms afterwards starts nothing.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
