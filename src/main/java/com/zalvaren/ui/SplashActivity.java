/*
 * Shows a splash layout, waits 3000 ms, then decides from two stored preferences where to go. Only
 * when online, with the first-time flag "Completed" and a non-empty security token, does it open
 * DashboardActivity. Other online cases just close. While offline it shows a message and reposts
 * the same Runnable, so the handler holds the pending check that onDestroy clears.
 */
package com.zalvaren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalvaren.R;
import com.zalvaren.utils.Const;
import com.zalvaren.utils.Pref;
import com.zalvaren.utils.Utils;

public class SplashActivity extends Activity {

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isOnline(SplashActivity.this)) {


                    // An absent flag reads as "" through the default, so it fails this check and
                    // the splash closes.
                    if (Pref.getStringValue(SplashActivity.this, Const.PREF_USER_FIRSTTIME, "").equals("Completed")) {
                        if (Pref.getStringValue(getApplicationContext(), Const.PREF_USER_TOKEN_SECURITY, "").isEmpty()) {
                            finish();
                        } else {
                            // Finishing after starting the dashboard keeps the splash out of the
                            // back stack.
                            startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                            finish();
                        }

                    } else {
                        finish();
                    }
                } else {
                    Utils.snackBar(findViewById(android.R.id.content), getResources().getString(R.string.No_internet_available), false);
                    // Offline, the same check runs again 3000 ms later.
                    handler.postDelayed(this, 3000);
                }

            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash left early, such as by Back, runs no pending check.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
