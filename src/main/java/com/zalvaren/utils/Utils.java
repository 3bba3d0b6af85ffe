/*
 * Static helpers shared by the screens: a registry of open activities, a network check, one
 * app-wide progress dialog and shorthand for snackbars, toasts and error logging. The registry and
 * the dialog live in static fields of Const, so every screen shares them and they outlive any
 * single activity.
 */
package com.zalvaren.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalvaren.uc.CustomDialog;

import java.util.HashMap;

public class Utils {

    /**
     * Keeps each open screen under its name in Const.screen_al.
     */
    public static void addActivities(String name, Activity activity) {
        // The map is created on first use; a second put under the same name replaces the earlier
        // activity.
        if (Const.screen_al == null) {
            Const.screen_al = new HashMap<String, Activity>();
        }
        Const.screen_al.put(name, activity);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the progress dialog in Const.custDailog, replacing one that is still open.
     */
    public static void showProgress(Context context) {
        // Dismissing first keeps at most one dialog in Const.custDailog, so a repeated call never
        // leaves an earlier spinner on screen with no reference left to close it.
        dismissProgress();
        Const.custDailog = new CustomDialog(context);
        Const.custDailog.show();
    }

    public static void dismissProgress() {
        if (Const.custDailog != null && Const.custDailog.isShowing()) {
            Const.custDailog.dismiss();
        }
        // Cleared even if the dialog was already hidden, so the next showProgress starts from
        // null.
        Const.custDailog = null;
    }

    public static void snackBar(View view, String text, boolean isLong) {
        Snackbar.make(view, text, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public static void tostMessage(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void print(String text, Exception e) {
        Log.e(Const.APP_NAME, text, e);
    }
}
