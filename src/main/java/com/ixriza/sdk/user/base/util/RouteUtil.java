/*
 * The user center's pages by route: a page registers its fragment class under its route, and open
 * shows the page of a route in the user-center host activity (starting it when the caller is not
 * the host). openSubFragment puts a page into a container of its parent page.
 */
package com.ixriza.sdk.user.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment;
import com.ixriza.sdk.user.ui.UserCenterFragment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouteUtil {
    public static final String ROUTE_KEY = "route";
    public static final String ARGS_KEY = "args";
    public static final String IS_ADD_KEY = "isAdd";
    private static final Map<String, Class<? extends Fragment>> PAGES = new ConcurrentHashMap<>();

    static {
        register(UserActivityManager.USER_CENTER_ROUTE, UserCenterFragment.class);
        register(UserActivityManager.SECURITY_PWD_ROUTE, ModifySecurityPwdFragment.class);
    }

    public static void register(String route, Class<? extends Fragment> page) {
        PAGES.put(route, page);
    }

    /**
     * A new page of the route with the arguments, null when no page is registered under it.
     */
    public static Fragment createPage(String route, Bundle args) {
        Class<? extends Fragment> page = route == null ? null : PAGES.get(route);
        if (page == null) {
            LogUtil.e("No user-center page for the route " + route);
            return null;
        }
        try {
            Fragment fragment = page.getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(page.getName(), e);
        }
    }

    public static void open(Context context, String route) {
        open(context, route, null, true);
    }

    public static void open(Context context, String route, Bundle args) {
        open(context, route, args, true);
    }

    /**
     * @param isAdd put the page over the shown one (back returns to it), else in its place
     */
    public static void open(Context context, String route, Bundle args, boolean isAdd) {
        if (context instanceof UserCenterActivity) {
            ((UserCenterActivity) context).showPage(route, args, isAdd);
            return;
        }
        Intent intent = new Intent(context, UserCenterActivity.class)
                .putExtra(ROUTE_KEY, route)
                .putExtra(ARGS_KEY, args)
                .putExtra(IS_ADD_KEY, isAdd);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openSubFragment(Fragment parent, String route, int containerId) {
        openSubFragment(parent, route, containerId, null, true);
    }

    public static void openSubFragment(Fragment parent, String route, int containerId, Bundle args) {
        openSubFragment(parent, route, containerId, args, true);
    }

    public static void openSubFragment(Fragment parent, String route, int containerId, Bundle args, boolean isAdd) {
        Fragment page = createPage(route, args);
        if (page == null) {
            return;
        }
        FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
        if (isAdd) {
            transaction.add(containerId, page, route).addToBackStack(route);
        } else {
            transaction.replace(containerId, page, route);
        }
        transaction.commit();
    }
}
