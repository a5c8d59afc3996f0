/*
 * The user center's host: shows the page of the route it is started with (RouteUtil), and the pages
 * opened from it. Started for a route that has no page, it closes.
 */
package com.ixriza.sdk.entry.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.user.base.util.RouteUtil;

public class UserCenterActivity extends BaseUserActivity {

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_center;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            showPage(intent.getStringExtra(RouteUtil.ROUTE_KEY), intent.getBundleExtra(RouteUtil.ARGS_KEY), false);
        }
    }

    public void showPage(String route, Bundle args, boolean isAdd) {
        Fragment page = RouteUtil.createPage(route, args);
        if (page == null) {
            if (getSupportFragmentManager().getFragments().isEmpty()) {
                finish();
            }
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAdd && !getSupportFragmentManager().getFragments().isEmpty()) {
            transaction.add(R.id.uc_container, page, route).addToBackStack(route);
        } else {
            transaction.replace(R.id.uc_container, page, route);
        }
        transaction.commit();
    }
}
