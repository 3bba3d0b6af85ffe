/*
 * Gives screens one call that installs a Toolbar as the support action bar, hides the bar's
 * built-in title in favour of a separate TextView and optionally wires up the back arrow.
 */
package com.zalvaren.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * The screens' base: sets a layout's toolbar up as the action bar with its own title view.
 */
public class ABaseActivity extends AppCompatActivity {

    /**
     * The title goes into titleView; showBack adds a back arrow that acts as Back.
     */
    public void setupToolBar(Toolbar toolbar, boolean showBack, String title, TextView titleView) {
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the bar only after setSupportActionBar above, so this order
        // matters; the built-in title is hidden so the text doesn't show twice beside titleView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        titleView.setText(title);
        if (showBack) {
            // Routing the arrow through onBackPressed means any Back override in a subclass also
            // handles the arrow.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
