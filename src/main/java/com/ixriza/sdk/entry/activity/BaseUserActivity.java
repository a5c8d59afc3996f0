package com.ixriza.sdk.entry.activity;

import android.os.Bundle;

import com.ixriza.sdk.core.widget.activity.BaseActivity;

/**
 * Base of the account screens: each shows its one layout.
 */
public abstract class BaseUserActivity extends BaseActivity {

    protected abstract int getContentLayoutResId();

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(getContentLayoutResId());
    }
}
