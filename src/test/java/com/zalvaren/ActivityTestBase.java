/*
 * Gives every Robolectric test a local seller server, reused across tests through a static field,
 * and points the app's Const.API_HOST at it before each test. Helpers store a signed-in state in
 * the app's preferences and pump the main looper until a condition holds. Others switch the shadow
 * network on or off, bind list cards through the real adapter and read text from views. Because
 * Const holds static state, each test also clears the shared progress dialog so that one left by
 * an earlier test can't carry over.
 */
package com.zalvaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

    /**
     * Static, so the server is created on first use and kept for every later test in the JVM; its
     * request log therefore grows across tests, which is why tests count from a saved size.
     */
    protected static SellerServer server;

    @Before
    public void pointAtStandIn() throws IOException {
        if (server == null) {
            server = new SellerServer(0, new File("stubs/data"));
        }
        // Reset before every test because some tests swap API_HOST for a server of their own; this
        // prefix goes in front of every method path the app sends.
        Const.API_HOST = server.getBaseUrl() + "/seller/collection/";
        Const.custDailog = null;
    }

    /**
     * The sign-in that the app's absent sign-in part would have stored.
     */
    protected static void signIn() {
        // commit writes synchronously, so the values can be read as soon as this returns, before
        // any activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString(Const.PREF_USER_FIRSTTIME, "Completed")
                .putString(Const.PREF_USER_TOKEN_SECURITY, "token").commit();
    }

    /**
     * Runs the main looper, its clock going on, until done holds, for ten seconds at most.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline uses wall-clock time while the looper's clock is advanced separately, so
        // delayed posts run quickly and background threads still get real time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The main looper is paused under Robolectric, so AsyncTask results and posted
            // callbacks run only when it is advanced here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeping gives background work such as HTTP requests real time to progress between
            // checks.
            Thread.sleep(10);
        }
    }

    /**
     * Sets the active network, null for offline, and gives back the one it had.
     */
    protected static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        // The shadow changes what getActiveNetworkInfo returns, which is what Utils.isOnline
        // reads; passing null makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return before;
    }

    /**
     * A card bound by the dashboard's own adapter.
     */
    protected static View card(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is built instead of reading an on-screen child, so any position can be
        // inspected even if it was never laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The snackbar's text in view's window, or null.
     */
    protected static String snackbarText(View view) {
        // The search starts from the root view so it covers the whole window, not only the given
        // view's children.
        View text = view.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
