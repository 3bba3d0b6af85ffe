/*
 * Robolectric tests for the seller profile screen. They cover reaching it from the dashboard menu,
 * filling its views from the server's profile reply, sending no request when offline, leaving with
 * slide animations, and opening the site link in a browser tab. The server, the network switch and
 * the view-text helpers come from ActivityTestBase.
 */
package com.zalvaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Browser;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.zalvaren.ActivityTestBase;
import com.zalvaren.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SellerInfoActivityTest extends ActivityTestBase {

    @Test
    public void menuOpensProfile() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // clickMenuItem runs the dashboard's options-item handling for the sellerinfo item, which
        // must start SellerInfoActivity.
        shadowOf(dashboard).clickMenuItem(R.id.sellerinfo);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SellerInfoActivity.class.getName(), intent.getComponent().getClassName());

        // The profile screen is built from the started intent, so it receives whatever extras the
        // dashboard passed.
        final SellerInfoActivity info = Robolectric.buildActivity(SellerInfoActivity.class, intent).setup().get();
        final View screen = info.getWindow().getDecorView();
        // The profile text and image load asynchronously, so the test waits until the name is
        // filled and the image has a drawable before checking any field.
        waitFor(() -> text(screen, R.id.tv_name).length() > 0 && ((ImageView) info.findViewById(R.id.profile_image)).getDrawable() != null);
        assertEquals("Seller Profile", text(screen, R.id.title));
        assertEquals("Ravi Mehta", text(screen, R.id.tv_name));
        assertEquals("Apple Creation Wholesale", text(screen, R.id.tv_businessname));
        assertEquals("9876543210", text(screen, R.id.tv_mobile));
        assertEquals("sales@applecreation.example", text(screen, R.id.tv_email));
        assertEquals("Gujarat", text(screen, R.id.tv_state));
        assertEquals("Surat", text(screen, R.id.tv_city));
        assertEquals("395003", text(screen, R.id.tv_pincode));
    }

    @Test
    public void offlineSendsNothing() {
        setNetwork(null);
        // Counting requests first means only requests sent by this screen could change the total.
        int before = server.requests().size();
        SellerInfoActivity info = Robolectric.buildActivity(SellerInfoActivity.class).setup().get();
        // Runs the main looper's queued work, so any request or snackbar the screen posted has
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet available", snackbarText(info.findViewById(android.R.id.content)));
        assertEquals(before, server.requests().size());
    }

    @Test
    public void backArrowAndBackLeave() {
        SellerInfoActivity info = Robolectric.buildActivity(SellerInfoActivity.class).setup().get();
        Toolbar toolbar = info.findViewById(R.id.toolbar);
        // The toolbar's navigation button has no id, so it is found by its content description.
        ArrayList<View> arrow = new ArrayList<View>();
        toolbar.findViewsWithText(arrow, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        arrow.get(0).performClick();
        assertTrue(info.isFinishing());
        // The arrow path is checked by its enter animation, left_in, and the back path below by
        // its exit animation, left_slide.
        assertEquals(R.anim.left_in, shadowOf(info).getPendingTransitionEnterAnimationResourceId());

        info = Robolectric.buildActivity(SellerInfoActivity.class).setup().get();
        info.onBackPressed();
        assertTrue(info.isFinishing());
        assertEquals(R.anim.left_slide, shadowOf(info).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void siteLinkOpensBrowserTab() {
        SellerInfoActivity info = Robolectric.buildActivity(SellerInfoActivity.class).setup().get();
        info.findViewById(R.id.lbl_siteredirect).performClick();
        // ButterKnife takes no second click until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.wholesale-portal.example/info/index.html", intent.getDataString());
        // The application-id and new-tab extras ask the browser to open the page in a new tab tied
        // to this app.
        assertEquals("com.zalvaren", intent.getStringExtra(Browser.EXTRA_APPLICATION_ID));
        assertTrue(intent.getBooleanExtra(Browser.EXTRA_CREATE_NEW_TAB, false));

        // With no browser to resolve the intent, a second click must start nothing and must not
        // crash the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        info.findViewById(R.id.lbl_siteredirect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
