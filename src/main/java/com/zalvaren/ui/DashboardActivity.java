/*
 * Full-screen product listing that loads seller details first, then pages of products from the
 * server, and lets the user share or contact a seller per product. onCreate starts the seller-info
 * request; its reply (success or failure) chains into the listing request, and onResponse tells
 * the replies apart by their tag, which for listings is the request URL rebuilt from offset and
 * searchtext. A page-0 reply replaces the list, adapter, layout manager and scroll listener, while
 * a later page is appended after a delay; scrolling near the end raises offset and asks for the
 * next page, guarded by the loading flag. Search text changes reset offset and reload page 0.
 * Image sharing downloads a product's missing images in DownloadTask, saves them in a folder named
 * after the app on external storage, and sends FileProvider URIs to the WhatsApp package chosen by
 * the sharewith field.
 */
package com.zalvaren.ui;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvaren.R;
import com.zalvaren.adapter.ProductListAdapter;
import com.zalvaren.api.ServiceAPI;
import com.zalvaren.listener.ResponseListener;
import com.zalvaren.modal.ProductList;
import com.zalvaren.modal.UserData;
import com.zalvaren.utils.Const;
import com.zalvaren.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends ABaseActivity implements ResponseListener, OSSubscriptionObserver {

    /**
     * Fields marked BindView are filled by ButterKnife.bind in onCreate and are null before that
     * call.
     */
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ll_nointenet)
    LinearLayout ll_nointenet;
    @BindView(R.id.tv_datanotfound)
    TextView tv_datanotfound;
    @BindView(R.id.tv_click)
    TextView tv_click;
    @BindView(R.id.productlist)
    RecyclerView productlist;
    /**
     * Built anew on each page-0 listing reply that has a product array; it stays null until then,
     * which setSearchData checks.
     */
    ProductListAdapter productListAdapter;
    /**
     * Replaced on each page-0 reply; the scroll listener reads this field, so it must point at the
     * manager attached to productlist.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Set true when a next page is requested and cleared when a page arrives with a product array;
     * while true the scroll listener asks for nothing.
     */
    private boolean loading;
    /**
     * Refreshed on every scroll event and compared with lastVisibleItem to decide whether to page.
     */
    private int totalItemCount;
    private int lastVisibleItem;

    /**
     * Replaced by a new list on page 0 and extended on later pages; click handlers index into this
     * field by adapter position.
     */
    List<ProductList> productList = new ArrayList<ProductList>();
    /**
     * Created lazily by callApi with this activity as both context and response listener.
     */
    ServiceAPI serviceAPI;
    /**
     * Page index sent in the listing URL; reset to 0 by search changes and raised by one for each
     * page requested while scrolling.
     */
    int offset = 0;
    /**
     * Main-thread handler used to post the delayed append of later pages.
     */
    protected Handler handler;
    /**
     * Filled only by SearchByProductName with matches from the loaded products.
     */
    private List<ProductList> search_result_arraylist = new ArrayList<ProductList>();
    /**
     * Request code shared by requestStoragePermission and onRequestPermissionsResult.
     */
    int REQUEST_STORAGE_PERMISSION = 123;
    /**
     * Target for image sharing: 1 selects the WhatsApp Business package and 2 selects WhatsApp;
     * set before DownloadTask starts and read when it finishes.
     */
    int sharewith;
    @BindView(R.id.searchview)
    SearchView searchview;
    /**
     * Sent as the search parameter; empty until the user types three or more characters.
     */
    String searchtext = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Android framework requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //To set the screen fullscreen by hiding status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_dashboard);
        // Must run before callApi, whose offline branch shows ll_nointenet.
        ButterKnife.bind(this);
        Utils.addActivities("DashboardActivity", this);
        // Type 0 asks for seller info; the listing is only requested from onResponse once that
        // reply arrives.
        callApi(0);
        setSupportActionBar(toolbar);
        setupToolBar(toolbar, false, "", title);
        // Subscription changes are delivered to onOSSubscriptionChanged on this activity.
        OneSignal.addSubscriptionObserver(this);
        handler = new Handler();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Takes the search configuration declared for this activity's component.
        searchview.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded instead of collapsing to an icon.
        searchview.setIconifiedByDefault(false);
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the text reloads page 0 unfiltered with a progress dialog; one or two
                // characters send nothing; three or more reload page 0 filtered with no dialog.
                // Typing "ab" sends nothing, while "abc" sets searchtext to "abc" and offset to 0.
                if (s.equalsIgnoreCase("")) {
                    searchtext = "";
                    offset = 0;
                    callApi(1);

                } else if (s.length() > 2) {
                    searchtext = s;
                    offset = 0;
                    callApi(2);
                }
                return false;
            }
        });
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        if (!stateChanges.getFrom().getSubscribed() &&
                stateChanges.getTo().getSubscribed()) {
            // get player ID
            stateChanges.getTo().getUserId();
        }
        Log.i("Debug", "onOSPermissionChanged: " + stateChanges);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the seller-info entry handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.sellerinfo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.sellerinfo:

                // Opens seller details with a slide animation, then lets the superclass handle the
                // item as well.
                startActivity(new Intent(getApplicationContext(), SellerInfoActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_slide);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive substring match of the query against each loaded product's description;
     * only products already in productList are searched. A description "Red Saree" matches the
     * query "saree".
     */
    private void SearchByProductName(String cr_name) {
        search_result_arraylist.clear();

        for (int i = 0; i < productList.size(); i++) {

            if (productList.get(i).getDesc().toLowerCase().contains(cr_name.toLowerCase())) {
                search_result_arraylist.add(productList.get(i));
            }
        }

        setSearchData(search_result_arraylist, cr_name);
    }

    /**
     * Hands the results to the adapter and toggles between the list and the no-data message;
     * without an adapter only the message is shown.
     */
    private void setSearchData(List<ProductList> search_result_arraylist, String cr_name) {

        if (productListAdapter != null) {
            productListAdapter.SetSearchData(search_result_arraylist);
            productListAdapter.notifyDataSetChanged();
            if (search_result_arraylist.isEmpty()) {
                tv_datanotfound.setVisibility(View.VISIBLE);
                productlist.setVisibility(View.GONE);
                tv_datanotfound.setText("Sorry, \n No data found");
            } else {
                tv_datanotfound.setVisibility(View.GONE);
                productlist.setVisibility(View.VISIBLE);
            }
        } else {
            tv_datanotfound.setVisibility(View.VISIBLE);
            productlist.setVisibility(View.GONE);
            tv_datanotfound.setText("Sorry, \n No data found");
        }
    }

    /**
     * Type 0 fetches seller info, type 1 fetches a listing page with a progress dialog, and type 2
     * fetches one without it, for typing and paging; other values send nothing. When offline no
     * request is made and the no-internet panel and a snackbar appear instead.
     */
    public void callApi(int type) {
        if (Utils.isOnline(this)) {
            if (type == 0) {
                Utils.showProgress(this);
                if (serviceAPI == null)
                    serviceAPI = new ServiceAPI(this, this);
                serviceAPI.getDATA(Const.getSellerInfo);
            } else if (type == 1) {
                Utils.showProgress(this);
                if (serviceAPI == null)
                    serviceAPI = new ServiceAPI(this, this);
                // The URL is also the reply tag: with offset 2 and searchtext "abc" it ends in
                // "2&search=abc". onResponse rebuilds this string from the current offset and
                // searchtext, so a reply is handled only if both are unchanged when it arrives.
                serviceAPI.getDATA(Const.productListing + offset + "&search=" + searchtext);
            } else if (type == 2) {
                if (serviceAPI == null)
                    serviceAPI = new ServiceAPI(this, this);
                serviceAPI.getDATA(Const.productListing + offset + "&search=" + searchtext);
            }
        } else {
            ll_nointenet.setVisibility(View.VISIBLE);
            Utils.snackBar(this.findViewById(android.R.id.content), getResources().getString(R.string.No_internet_available), false);
        }
    }

    @Override
    public void onBackPressed() {

        // Back shows a confirm dialog instead of the default behaviour; it cannot be cancelled, so
        // the user must pick Yes, which finishes this activity, or No, which dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_exitapp, null);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);
        TextView btn_yes = dialogView.findViewById(R.id.btn_yes);

        TextView btn_no = dialogView.findViewById(R.id.btn_no);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.show();
    }

    @OnClick({R.id.tv_click})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_click: {
                // Retries the listing with the current offset and search text, showing a progress
                // dialog.
                callApi(1);
                break;
            }
        }
    }

    @Override
    public void onResponse(JSONObject response, String Tag, Const.API_RESULT api_result, String status) {
        // The progress dialog is dismissed for every reply, including types that did not show one.
        Utils.dismissProgress();
        // The seller-info tag is compared with ==, so the tag passed back must be the same String
        // instance given to getDATA; listing tags are rebuilt strings and use equals.
        if (Tag == Const.getSellerInfo && api_result == Const.API_RESULT.SUCCESS) {
            JSONObject mainjsonObj = response.optJSONObject("userdata");
            Gson gson = new Gson();
            Type type = new TypeToken<UserData>() {
            }.getType();
            // Gson maps the "userdata" object to UserData; the business name becomes the toolbar
            // title before the first listing page is requested.
            UserData userdata = gson.fromJson(mainjsonObj.toString(), type);
            setupToolBar(toolbar, false, userdata.getBusiness_name(), title);
            callApi(1);

        } else if (Tag == Const.getSellerInfo && api_result == Const.API_RESULT.FAIL) {
            // A failed seller-info request still loads the listing; only the toolbar title stays
            // unset.
            callApi(1);
        } else if (Tag.equals(Const.productListing + offset + "&search=" + searchtext) && api_result == Const.API_RESULT.SUCCESS) {
            // optJSONArray yields null when "product" is absent or not an array; on a later page
            // that shows "No more product", on page 0 it empties the list.
            final JSONArray mainjsonArray = response.optJSONArray("product");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProductList>>() {
            }.getType();
            // A nonzero offset means a later page to append; offset 0 rebuilds the whole list and
            // its adapter.
            if (offset != 0) {
                // The append runs 2000 ms later on the main thread, and the JSON is decoded inside
                // that runnable.
                if (productList != null) {
                    // Append the next page after a short delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mainjsonArray != null) {
                                // The start index is taken before addAll so the inserted range is
                                // exact: with 10 items and 10 new ones, rows 10 to 19 are
                                // announced.
                                int start = productList.size();
                                productList.addAll(gson.fromJson(mainjsonArray.toString(), type));
                                productListAdapter.notifyItemRangeInserted(start, productList.size() - start);
                                // loading is cleared when the page held a product array, or when
                                // page 0 is loaded again. Until then it stays true, so scrolling
                                // requests no more pages.
                                loading = false;
                            } else {
                                Utils.tostMessage(DashboardActivity.this, "No more product", true);
                            }
                        }
                    }, 2000);
                }
            } else {
                if (mainjsonArray != null) {
                    // Page 0 replaces the list object and builds a new layout manager, adapter and
                    // scroll listener around it.
                    productList = gson.fromJson(mainjsonArray.toString(), type);
                    loading = false;
                    // Kept in the field because the scroll listener reads mLayoutManager rather
                    // than a local.
                    mLayoutManager = new LinearLayoutManager(this);
                    productlist.setLayoutManager(mLayoutManager);
                    productListAdapter = new ProductListAdapter(this, productList, new ProductListAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(int viewid, int position) {
                            switch (viewid) {
                                case R.id.iv_1:
                                    // The four thumbnails open the gallery on the same image list
                                    // at start index 0 to 3; the Serializable cast throws
                                    // ClassCastException if the list type is not Serializable.
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 0));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_2:
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 1));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_3:
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 2));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_4:
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 3));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_tw:
                                    // Sends the description as plain text to WhatsApp, turning
                                    // literal backslash-n and backslash-t sequences into newline
                                    // and tab, so "Silk\\nRs 500" arrives as two lines; a missing
                                    // app triggers the toast.
                                    Intent twintent = new Intent();

                                    twintent.setPackage("com.whatsapp");
                                    twintent.setAction(Intent.ACTION_SEND);
                                    twintent.putExtra(Intent.EXTRA_TEXT, productList.get(position).getDesc().replace("\\n", "\n").replace("\\t", "\t"));
                                    twintent.setType("text/plain");
                                    try {
                                        startActivity(twintent);
                                    } catch (Exception ex) {
                                        Toast.makeText(DashboardActivity.this, "Please install Whatsapp", Toast.LENGTH_SHORT).show();
                                        ex.printStackTrace();
                                    }
                                    break;
                                case R.id.iv_iw:
                                    // Below API 23 storage permission is granted at install, so
                                    // images are shared at once; from 23 checkPermission may
                                    // request it first. This button passes 2 for WhatsApp.
                                    if (Build.VERSION.SDK_INT < 23) {
                                        sharewhatsappmultiimages(2, position);
                                    } else {
                                        try {
                                            // checkPermission may throw IOException; it is logged
                                            // and the wrapping Throwable is only printed.
                                            checkPermission(2, position);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }
                                    break;

                                case R.id.iv_btw:
                                    // Same text share as iv_tw but aimed at the WhatsApp Business
                                    // package.
                                    Intent btwintent = new Intent();

                                    btwintent.setPackage("com.whatsapp.w4b");
                                    btwintent.setAction(Intent.ACTION_SEND);
                                    btwintent.putExtra(Intent.EXTRA_TEXT, productList.get(position).getDesc().replace("\\n", "\n").replace("\\t", "\t"));
                                    btwintent.setType("text/plain");
                                    try {
                                        startActivity(btwintent);
                                    } catch (Exception ex) {
                                        Toast.makeText(DashboardActivity.this, "Please install Whatsapp Business", Toast.LENGTH_SHORT).show();
                                        ex.printStackTrace();
                                    }
                                    break;
                                case R.id.iv_biw:
                                    // Same image share as iv_iw but passes 1 for WhatsApp
                                    // Business.
                                    if (Build.VERSION.SDK_INT < 23) {
                                        sharewhatsappmultiimages(1, position);
                                    } else {
                                        try {
                                            checkPermission(1, position);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                case R.id.iv_call:
                                    if (ActivityCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.CALL_PHONE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        // When permission is missing it is requested with code 101
                                        // and the call is not placed; the user must tap again
                                        // after granting, as onRequestPermissionsResult passes 101
                                        // to the superclass.
                                        ActivityCompat.requestPermissions(DashboardActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                                    } else {

                                        //calling code after getting permission.
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        // ACTION_CALL dials the seller's mobile directly, which is
                                        // why CALL_PHONE must be granted first.
                                        callIntent.setData(Uri.parse("tel:" + productList.get(position).getSeller_mobile()));
                                        startActivity(callIntent);
                                    }
                                    break;
                                case R.id.iv_seller_whatsapp:
                                    // Opens a WhatsApp chat whose text names the product pid and
                                    // whose phone is "+" followed by country code and mobile, so
                                    // country code "91" and mobile "12345" give phone=+9112345.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=" +
                                            "I am Intrested in " + productList.get(position).getPid() + " Product Collection" + "&phone=+"
                                            + productList.get(position).getSeller_country_code() +
                                            productList.get(position).getSeller_mobile()
                                            + "&abid=+" +
                                            productList.get(position).getSeller_country_code() +
                                            productList.get(position).getSeller_mobile()));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        Toast.makeText(DashboardActivity.this, "Please install Whatsapp.", Toast.LENGTH_SHORT).show();
                                        ex.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                    productlist.setAdapter(productListAdapter);
                    productlist.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = mLayoutManager.getItemCount();
                            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                            // Paging starts once the last visible row is within three of the end.
                            // With 10 items and row 7 visible, 10 <= 10 triggers it. loading stays
                            // true until the appended page or a new page 0 arrives, which blocks
                            // repeat requests.
                            if (!loading && totalItemCount <= (lastVisibleItem + 3)) {
                                // With 9 or fewer items the list is taken as complete and only a
                                // toast appears. Otherwise offset rises before callApi so the
                                // request carries the new page index, and loading is set to block
                                // further requests.
                                if (mLayoutManager.getItemCount() > 9) {
                                    offset++;
                                    callApi(2);
                                    loading = true;
                                    Utils.tostMessage(DashboardActivity.this, "Loading...", true);
                                } else {
                                    Utils.tostMessage(DashboardActivity.this, "No more product", true);
                                }
                            }
                        }
                    });
                    // Shows the no-data message instead of the list when page 0 came back empty.
                    if (productList.isEmpty()) {
                        tv_datanotfound.setVisibility(View.VISIBLE);
                        productlist.setVisibility(View.GONE);
                        tv_datanotfound.setText("Sorry, \n No data found");
                    } else {
                        tv_datanotfound.setVisibility(View.GONE);
                        productlist.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A reply without a product array on page 0 leaves the list empty, so the
                    // no-data message is shown.
                    productList.clear();
                    if (productList.isEmpty()) {
                        tv_datanotfound.setVisibility(View.VISIBLE);
                        productlist.setVisibility(View.GONE);
                        tv_datanotfound.setText("Sorry, \n No data found");
                    } else {
                        tv_datanotfound.setVisibility(View.GONE);
                        productlist.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (Tag.equals(Const.productListing + offset + "&search=" + searchtext) && api_result == Const.API_RESULT.FAIL) {
            // A failed listing request on any page clears the loaded products and shows the
            // no-data message.
            productList.clear();
            if (productList.isEmpty()) {
                tv_datanotfound.setVisibility(View.VISIBLE);
                productlist.setVisibility(View.GONE);
                tv_datanotfound.setText("Sorry, \n No data found");
            } else {
                tv_datanotfound.setVisibility(View.GONE);
                productlist.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a folder named after the app at the external
     * storage root, creating the folder if needed. A name that escapes the folder, or a write
     * error, is logged, and the path is still returned.
     */
    protected File saveImageToExternalStorage(Bitmap bitmapImage, String filename) {
        File mypath = null;
        File imageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        mypath = new File(imageDirectory, filename);

        FileOutputStream fos = null;
        try {
            // Checked before the stream is opened, so no file is created outside the folder.
            if (!isInsideDirectory(imageDirectory, mypath)) {
                throw new IOException("Invalid file name: " + filename);
            }
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri.parse(mypath.getAbsolutePath());
        return mypath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator stops a sibling
     * such as "/sdcard/Shop2" from matching "/sdcard/Shop". A file "/sdcard/Shop/../x.jpg"
     * resolves to "/sdcard/x.jpg" and is rejected.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public void checkPermission(final int app, final int position) throws IOException {


        // Both write and read storage must be granted before sharing; otherwise both are requested
        // and this call returns without sharing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            sharewhatsappmultiimages(app, position);
        } else {
            requestStoragePermission();
        }


    }

    private void requestStoragePermission() {

        // Both storage permissions are requested together under code 123.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Checking the request code of our request
        if (REQUEST_STORAGE_PERMISSION == requestCode) {

            //Displaying a toast if permission is not granted
            if (grantResults.length != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Only the write grant and the array length are checked; a grant does not resume
                // the share, which the user must tap again.
                Toast.makeText(this, " Permission denied.", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * app is the sharewith value; position is the product's list position. All of that product's
     * images are downloaded and shared.
     */
    public void sharewhatsappmultiimages(final int app, final int position) {
        // Stored in a field because DownloadTask reads it in onPostExecute; starting another share
        // before one finishes overwrites it.
        sharewith = app;
        // Passes the tapped product's image list as the single task argument.
        new DownloadTask().execute(productList.get(position).getProduct_image());
    }

    /**
     * Downloads a product's images off the main thread, then saves them and launches the
     * multi-image share on the main thread.
     */
    private class DownloadTask extends AsyncTask<List<ProductList.Product_image>, Integer, List<Bitmap>> {

        /**
         * Kept from doInBackground so onPostExecute can pair each result index with its output
         * file name.
         */
        List<ProductList.Product_image> imageList;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before downloading; the dialog is dismissed in
            // onPostExecute.
            Utils.showProgress(DashboardActivity.this);
        }

        @Override
        protected List<Bitmap> doInBackground(List<ProductList.Product_image>... urls) {
            // Only the first varargs argument is used.
            int count = urls[0].size();

            imageList = urls[0];

            // Same folder that saveImageToExternalStorage and onPostExecute use.
            File imageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }

            HttpURLConnection urlConnection = null;
            List<Bitmap> bitmapList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // getOutpath names the file inside the app folder. Files already saved are
                // skipped and keep a null entry, so bitmapList stays in step with the image list.
                File mypath = new File(imageDirectory, urls[0].get(i).getOutpath());
                bitmapList.add(null);

                // Only download images that are not saved yet
                if (!mypath.exists()) {

                    URL url = null;
                    try {
                        url = new URL(urls[0].get(i).getImagepath());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }


                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        // decodeStream returns null for data it cannot decode, which leaves the
                        // entry null and skips saving it.
                        Bitmap myBitmap = BitmapFactory.decodeStream(bufferedInputStream);

                        bitmapList.set(i, myBitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Each image gets its own connection, closed before the next one opens.
                        urlConnection.disconnect();
                    }


                }
            }


            // One entry per image: a bitmap for each fresh download, and null for files already
            // saved or failed downloads.
            return bitmapList;
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {

            Intent iwintent = new Intent();

            // Other sharewith values leave the intent with no target package.
            if (sharewith == 1)
                iwintent.setPackage("com.whatsapp.w4b");
            if (sharewith == 2)
                iwintent.setPackage("com.whatsapp");

            iwintent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> imageUris = new ArrayList<Uri>();

            for (int k = 0; k < result.size(); k++) {
                final Bitmap bitmap =
                        result.get(k);


                // Only fresh downloads are saved, each under the output name at the same index in
                // imageList.
                if (bitmap != null)
                    saveImageToExternalStorage(bitmap, imageList.get(k).getOutpath());

            }


            // The share list covers every image of the product, not only those just downloaded.
            // Entries whose path leaves the app folder are left out. Each is a content URI of the
            // app's FileProvider, which the receiving app may read.
            for (int k = 0; k < imageList.size(); k++) {

                File imageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
                File mypath = new File(imageDirectory, imageList.get(k).getOutpath());
                try {
                    if (!isInsideDirectory(imageDirectory, mypath)) {
                        continue;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                // The authority must match a FileProvider declared for this package, and the path
                // must fall under its configured paths, or getUriForFile throws.
                imageUris.add(FileProvider.getUriForFile(DashboardActivity.this, getPackageName() + ".fileprovider", mypath));
            }


            // Dismissed before the share screen opens so the dialog does not stay over it.
            Utils.dismissProgress();
            iwintent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // The generic image type lets the target accept the JPEG files as a set of images.
            iwintent.setType("image/*");
            iwintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            startActivity(iwintent);


        }

    }
}
