/*
 * Builds a dialog styled by R.style.CustomDialog whose only content is a spinning progress bar.
 */
package com.zalvaren.uc;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.zalvaren.R;

/**
 * A plain progress dialog, shown while a request runs.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Back and outside taps can't close it, so it stays up until dismiss() is called.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
