/*
 * Loads a seller profile from the server and fills a screen of text fields and a round image with
 * it. onCreate binds the views, registers the activity with Utils, sets up the toolbar and calls
 * callApi(1). When online, callApi shows a progress indicator and asks ServiceAPI for
 * Const.getSellerInfo, with this activity as listener. The reply comes back through onResponse,
 * which hides the indicator, maps the userdata object with Gson and sets each view. A tap on the
 * redirect label opens a fixed web page in a browser.
 */
package com.zalvaren.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvaren.R;
import com.zalvaren.api.ServiceAPI;
import com.zalvaren.listener.ResponseListener;
import com.zalvaren.modal.UserData;
import com.zalvaren.utils.Const;
import com.zalvaren.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SellerInfoActivity extends ABaseActivity implements ResponseListener {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_mobile)
    TextView tv_mobile;
    @BindView(R.id.tv_email)
    TextView tv_email;
    @BindView(R.id.tv_businessname)
    TextView tv_businessname;
    @BindView(R.id.tv_state)
    TextView tv_state;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.tv_pincode)
    TextView tv_pincode;

    @BindView(R.id.profile_image)
    CircleImageView profile_image;
    @BindView(R.id.lbl_siteredirect)
    TextView lbl_siteredirect;

    /**
     * Created on the first tag-1 call and reused afterwards, so repeated calls share one instance.
     */
    ServiceAPI serviceAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellerinfo);
        ButterKnife.bind(this);
        Utils.addActivities("SellerInfoActivity", this);

        setupToolBar(toolbar, true,  getResources().getString(R.string.lbl_profile), title);
        // Tag 1 is the only tag callApi sends a request for.
        callApi(1);
    }

    public void callApi(int tag) {

        // When offline, no request is made and no progress is shown, so the views keep what the
        // layout defines.
        if (Utils.isOnline(SellerInfoActivity.this)) {
            Utils.showProgress(SellerInfoActivity.this);

            // Any other tag shows the progress indicator but sends nothing.
            if (tag == 1) {
                if (serviceAPI == null) {
                    serviceAPI = new ServiceAPI(this, this);
                }
                serviceAPI.getDATA(Const.getSellerInfo);
            }

        } else {
            Utils.snackBar(findViewById(android.R.id.content), getResources().getString(R.string.No_internet_available), false);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_slide);
    }

    @OnClick({R.id.lbl_siteredirect})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lbl_siteredirect:
                // Open the info page in a new browser tab owned by this app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wholesale-portal.example/info/index.html"));
                // The package name as application id lets the browser group tabs opened by this
                // app, and EXTRA_CREATE_NEW_TAB asks for a new tab.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
                // If no app can handle the intent, the exception is caught and the tap does
                // nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {

                }

                break;
        }


    }

    @Override
    public void onResponse(JSONObject jsonObject, String tag, Const.API_RESULT api_result, String status) {

        // Dismissed before any check, for success and failure alike, so the indicator shown in
        // callApi is always removed.
        Utils.dismissProgress();

        // The tag checked is the same Const.getSellerInfo passed to getDATA, and only a SUCCESS
        // result updates the views.
        if (tag == Const.getSellerInfo && api_result == Const.API_RESULT.SUCCESS) {

            JSONObject mainjsonObj = jsonObject.optJSONObject("userdata");

            Gson gson = new Gson();
            Type type = new TypeToken<UserData>() {
            }.getType();

            // The JSONObject is turned back into text because Gson reads JSON strings, not
            // org.json objects.
            UserData userdata = gson.fromJson(mainjsonObj.toString(), type);


            // Glide loads the image off the main thread and ties the request to this activity's
            // lifecycle.
            Glide.with(SellerInfoActivity.this).load(userdata.getProfile()).into(profile_image);
            tv_name.setText(userdata.getName());
            tv_businessname.setText(userdata.getBusiness_name());
            tv_mobile.setText(userdata.getMobile());
            tv_email.setText(userdata.getEmail());
            tv_state.setText(userdata.getState());
            tv_city.setText(userdata.getCity());
            tv_pincode.setText(userdata.getPincode());
        }
    }
}
