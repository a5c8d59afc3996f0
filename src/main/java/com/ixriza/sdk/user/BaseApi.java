package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

/**
 * Base of a third-party login's API: one loading dialog, shown over the activity while the login runs.
 */
public class BaseApi {
    private final SimpleProgressDialogHelper progressDialog = new SimpleProgressDialogHelper();

    protected void showDialog(Activity activity) {
        progressDialog.show(activity);
    }

    protected void hideDialog() {
        progressDialog.dismiss();
    }
}
