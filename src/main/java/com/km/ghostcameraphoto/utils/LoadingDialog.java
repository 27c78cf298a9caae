/*
 * Shows the app's loading message in a dialog that Back can't dismiss; the caller keeps it and
 * dismisses it when the work ends.
 */
package com.km.ghostcameraphoto.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.km.ghostcameraphoto.R;

/** A progress dialog, shown as soon as it is created. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        setCancelable(false);
        show();
    }
}
