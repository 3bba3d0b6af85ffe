/*
 * Drives DashboardActivity against the shared seller server and checks what it requests, in what
 * order, and what it shows. The server's request log is the main probe: tests save its size or
 * read the latest listing request to learn which seller, page offset and search text the dashboard
 * sent. Other tests bind cards through the real adapter to check which image slots show, push the
 * list to its end to fetch the next page, type into the search field, turn the network off and
 * press Back. Tests that change Const paths restore them in finally, because Const is static and
 * shared by every test.
 */
package com.zalvaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.zalvaren.ActivityTestBase;
import com.zalvaren.R;
import com.zalvaren.adapter.ProductListAdapter;
import com.zalvaren.modal.ProductList;
import com.zalvaren.utils.Const;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardActivityTest extends ActivityTestBase {

    /**
     * setup runs create, start and resume, so anything the dashboard starts in those callbacks is
     * already under way when this returns.
     */
    static DashboardActivity open() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    static RecyclerView waitForList(DashboardActivity dashboard, final int count) throws Exception {
        final RecyclerView list = dashboard.findViewById(R.id.productlist);
        // Checking count and visibility together keeps the wait from passing on an adapter from an
        // earlier load, or on a list still hidden behind the no-data text.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * The product listing request asked back-th from the end, 1 for the last.
     */
    static String listing(int back) {
        List<String> listings = new ArrayList<String>();
        for (String request : server.requests()) {
            if (request.contains("/getdata_json/")) {
                listings.add(request);
            }
        }
        // Throws when fewer than back listings have been made, which fails the test at once.
        return listings.get(listings.size() - back);
    }

    static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    @Test
    public void loadsSellerThenFirstPage() throws Exception {
        // Counting from the current size keeps requests from earlier tests on the shared server
        // out of the check.
        int before = server.requests().size();
        DashboardActivity dashboard = open();
        RecyclerView list = waitForList(dashboard, 10);
        assertEquals("Apple Creation Wholesale", text(dashboard.getWindow().getDecorView(), R.id.title));
        // Seller info is requested first and the first page second, at offset 0 with an empty
        // search.
        assertTrue(server.requests().get(before).contains("/getseller_profile/dta"));
        assertTrue(server.requests().get(before + 1).endsWith("/getdata_json/dta?tid=110applecreationwholesale&offset=0&search="));

        // Each card shows one more image slot than the one before: ll_1 on the first, then cv_2,
        // ll_2 and cv_4, and only the fifth card has the overflow label.
        View one = card(list, 0);
        assertEquals("#101", text(one, R.id.tv_productcode));
        assertEquals("Apple Creation", text(one, R.id.tv_sellername));
        assertEquals("Red Cotton Kurti\nSizes: M, L, XL\tPrice: 450", text(one, R.id.tv_description));
        assertEquals(View.VISIBLE, visibility(one, R.id.ll_1));
        assertEquals(View.GONE, visibility(one, R.id.cv_2));
        assertEquals(View.GONE, visibility(one, R.id.ll_2));
        View two = card(list, 1);
        assertEquals(View.VISIBLE, visibility(two, R.id.cv_2));
        assertEquals(View.GONE, visibility(two, R.id.ll_2));
        View three = card(list, 2);
        assertEquals(View.VISIBLE, visibility(three, R.id.ll_2));
        assertEquals(View.GONE, visibility(three, R.id.cv_4));
        View four = card(list, 3);
        assertEquals(View.VISIBLE, visibility(four, R.id.cv_4));
        assertEquals(View.GONE, visibility(four, R.id.tv_moreimage));
        View six = card(list, 4);
        assertEquals(View.VISIBLE, visibility(six, R.id.tv_moreimage));
        // The overflow label is a space, a plus sign, a space and a number, as in " + 2".
        assertEquals(" + 2", text(six, R.id.tv_moreimage));
    }

    @Test
    public void cardReboundToFewerImagesHidesTheRest() throws Exception {
        DashboardActivity dashboard = open();
        RecyclerView list = waitForList(dashboard, 10);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound twice, to two different products, to check that a recycled card
        // doesn't keep the image slots from its earlier binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(4));
        adapter.bindViewHolder(holder, 4);
        List<ProductList> swapped = new ArrayList<ProductList>(dashboard.productList);
        // The swap puts the first product, whose card shows only ll_1, at position 4, where the
        // holder was first bound to the card with the overflow label.
        Collections.swap(swapped, 0, 4);
        ((ProductListAdapter) adapter).SetSearchData(swapped);
        // Rebinding the same position now reads the swapped product, so every slot the old binding
        // showed must be hidden again.
        adapter.bindViewHolder(holder, 4);
        assertEquals("#101", text(holder.itemView, R.id.tv_productcode));
        assertEquals(View.VISIBLE, visibility(holder.itemView, R.id.ll_1));
        assertEquals(View.GONE, visibility(holder.itemView, R.id.cv_2));
        assertEquals(View.GONE, visibility(holder.itemView, R.id.ll_2));
        assertEquals(View.GONE, visibility(holder.itemView, R.id.tv_moreimage));
    }

    @Test
    public void sellerInfoFailureStillLoadsList() throws Exception {
        String sellerInfo = Const.getSellerInfo;
        // A method path the server doesn't serve makes seller info fail; finally restores the path
        // for later tests.
        Const.getSellerInfo = "/no_such_method";
        try {
            DashboardActivity dashboard = open();
            waitForList(dashboard, 10);
            // The title stays empty and the failure toast shows, yet the product list still loads,
            // so the listing request doesn't depend on seller info succeeding.
            assertEquals("", text(dashboard.getWindow().getDecorView(), R.id.title));
            assertEquals(Const.SERVER_NOT_RESPONDING, ShadowToast.getTextOfLatestToast());
        } finally {
            Const.getSellerInfo = sellerInfo;
        }
    }

    @Test
    public void firstListWithoutProductsOrFailedShowsNoData() throws Exception {
        String listing = Const.productListing;
        try {
            // One path asks for an unknown seller and the other for a method the server lacks;
            // each ends in offset= like the listing requests in the log, so the dashboard's page
            // and search values still follow it.
            for (String broken : new String[]{"/getdata_json/dta?tid=unknown&offset=", "/no_such_method?offset="}) {
                Const.productListing = broken;
                DashboardActivity dashboard = open();
                final TextView notFound = dashboard.findViewById(R.id.tv_datanotfound);
                // An empty first page and a failed one both end on the same no-data text.
                waitFor(() -> notFound.getVisibility() == View.VISIBLE);
                assertEquals("Sorry, \n No data found", notFound.getText().toString());
            }
        } finally {
            Const.productListing = listing;
        }
    }

    @Test
    public void scrollingToTheEndLoadsNextPage() throws Exception {
        DashboardActivity dashboard = open();
        RecyclerView list = waitForList(dashboard, 10);
        final RecyclerView.Adapter adapter = list.getAdapter();
        // Records each inserted range as a start and count pair, to check that the next page is
        // appended rather than the whole list replaced.
        final List<Integer> inserted = new ArrayList<Integer>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
                inserted.add(itemCount);
            }
        });
        // Bringing the last of the ten cards into view is what triggers the next page, offset 1.
        list.scrollToPosition(9);
        waitFor(() -> listing(1).endsWith("&offset=1&search="));
        waitFor(() -> adapter.getItemCount() == 13);
        // The second page holds three products, inserted at positions 10 to 12, which takes the
        // count from 10 to 13.
        assertEquals(Arrays.asList(10, 3), inserted);
        assertEquals("#113", text(card(list, 12), R.id.tv_productcode));

        // Reaching card 12 asks for offset 2; nothing more comes back, so the count stays at 13
        // and a toast says so.
        list.scrollToPosition(12);
        waitFor(() -> listing(1).endsWith("&offset=2&search="));
        waitFor(() -> "No more product".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void searchAsksServer() throws Exception {
        DashboardActivity dashboard = open();
        RecyclerView list = waitForList(dashboard, 10);
        SearchView search = dashboard.findViewById(R.id.searchview);
        // setQuery with submit false still fires the text listener, so the dashboard searches as
        // the text changes.
        search.setQuery("silk saree", false);
        list = waitForList(dashboard, 2);
        // The space in the query is sent as %20, and a new search starts again from offset 0.
        assertTrue(listing(1).endsWith("&offset=0&search=silk%20saree"));
        assertEquals("#102", text(card(list, 0), R.id.tv_productcode));
        assertEquals("#105", text(card(list, 1), R.id.tv_productcode));

        // The second-to-last listing not ending in search=ab shows that the short-lived query ab
        // was not sent just before zzz.
        search.setQuery("ab", false);
        search.setQuery("zzz", false);
        final TextView notFound = dashboard.findViewById(R.id.tv_datanotfound);
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals("Sorry, \n No data found", notFound.getText().toString());
        // An empty result hides the list and shows the no-data text in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(listing(1).endsWith("&search=zzz"));
        assertFalse(listing(2).endsWith("&search=ab"));

        // Clearing the search reloads the full first page and hides the no-data text again.
        search.setQuery("", false);
        waitForList(dashboard, 10);
        assertEquals(View.GONE, notFound.getVisibility());
    }

    @Test
    public void searchWhileNextPageIsPendingKeepsPaging() throws Exception {
        DashboardActivity dashboard = open();
        final RecyclerView list = waitForList(dashboard, 10);
        final RecyclerView.Adapter before = list.getAdapter();
        // Scrolling far past the end asks for the next page just before the search below is typed,
        // so both requests are in flight together.
        list.scrollBy(0, 100000);
        ((SearchView) dashboard.findViewById(R.id.searchview)).setQuery("price", false);
        // The search installs a new adapter; comparing with before makes the wait see that one and
        // not the old list of ten.
        waitFor(() -> list.getAdapter() != before && list.getAdapter().getItemCount() == 10);
        // The page request made before the search is still in the log as the second-to-last
        // listing.
        assertTrue(listing(2).endsWith("&offset=1&search="));
        // Reaching the end of the search results must page on with the search text at offset 1, so
        // paging follows the search rather than stopping.
        list.scrollToPosition(9);
        waitFor(() -> listing(1).endsWith("&offset=1&search=price"));
    }

    @Test
    public void offlineShowsRetry() throws Exception {
        // Keeps the current network so it can be restored for the retry later in the test.
        NetworkInfo network = setNetwork(null);
        int before = server.requests().size();
        DashboardActivity dashboard = open();
        // One idle pass is enough because offline handling sends no request and needs no
        // background thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(dashboard.getWindow().getDecorView(), R.id.ll_nointenet));
        assertEquals("No internet available", snackbarText(dashboard.findViewById(R.id.productlist)));
        // An unchanged request count shows that nothing was sent while offline.
        assertEquals(before, server.requests().size());

        setNetwork(network);
        // Once the network is back, the retry text starts the load again and the first page
        // arrives.
        dashboard.findViewById(R.id.tv_click).performClick();
        waitForList(dashboard, 10);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        DashboardActivity dashboard = open();
        waitForList(dashboard, 10);
        // Back first opens a confirmation dialog instead of finishing the screen.
        dashboard.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog ignores Back, so only its buttons close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // No closes the dialog and leaves the dashboard running; Yes, below, finishes it.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(dashboard.isFinishing());
    }
}
