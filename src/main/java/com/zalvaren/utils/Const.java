/*
 * Holds app-wide constants and shared statics: server addresses, preference keys, API endpoint
 * paths and the result enum that listeners receive. The derived strings are built once, when the
 * class loads.
 */
package com.zalvaren.utils;

import android.app.Activity;

import com.zalvaren.uc.CustomDialog;

import java.util.HashMap;

public class Const {
    public static String APP_NAME = "WholesalePortal";
    /**
     * Computed at class load from APP_NAME, so a later change to APP_NAME does not change the
     * preference file name.
     */
    public static final String PREF_FILE = APP_NAME + "_PREF";
    public static String HOST_IP = "https://seller.wholesale-portal.example";
    /**
     * Built from HOST_IP at class load, so reassigning HOST_IP later leaves API_HOST unchanged.
     */
    public static String API_HOST = HOST_IP + "/seller/collection/";

    public static String API_HOST_IMAGE_UPLOAD = API_HOST + "Service/UploadImage?UploadType=";

    public static String STATUS = "status";
    public static String MESSAGE = "msg";
    public static final String SERVER_NOT_RESPONDING = "Temporary Server Down.Please Try Again Later.";
    public static CustomDialog custDailog = null;
    public static String PREF_USER_TOKEN_SECURITY = "PREF_USER_TOKEN_SECURITY";
    public static String PREF_USER_FIRSTTIME = "PREF_USER_FIRSTTIME";


    public static HashMap<String, Activity> screen_al;

    public static String getSellerInfo="/getseller_profile/dta?tid=110applecreationwholesale";
    /**
     * Ends with "offset=", so callers append the paging offset, for example 0 for the first page.
     */
    public static String productListing="/getdata_json/dta?tid=110applecreationwholesale&offset=";

    public enum API_RESULT {SUCCESS, FAIL}
}
