package com.zalvaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvaren.utils.Const;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seller.SellerServer;

/**
 * Starts the seller stand-in once, points Const.API_HOST at it and waits for the app's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {

    protected static SellerServer server;

    @Before
    public void pointAtStandIn() throws IOException {
        if (server == null) {
            server = new SellerServer(0, new File("stubs/data"));
        }
        Const.API_HOST = server.getBaseUrl() + "/seller/collection/";
        Const.custDailog = null;
    }

    /**
     * The sign-in that the app's absent sign-in part would have stored.
     */
    protected static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString(Const.PREF_USER_FIRSTTIME, "Completed")
                .putString(Const.PREF_USER_TOKEN_SECURITY, "token").commit();
    }

    /**
     * Runs the main looper, its clock going on, until done holds, for ten seconds at most.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * The snackbar's text in view's window, or null.
     */
    protected static String snackbarText(View view) {
        View text = view.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
