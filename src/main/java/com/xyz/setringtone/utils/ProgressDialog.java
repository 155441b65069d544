/*
 * Untitled modal dialog with a transparent window showing the dialog_progress layout; the user
 * cannot dismiss it.
 */
package com.xyz.setringtone.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.xyz.setringtone.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside touches do not close it, so the code that shows it must call
        // dismiss.
        setCancelable(false);
    }
}
