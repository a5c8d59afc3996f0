package com.ixriza.sdk.entry.util;

import android.view.View;

import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * View helpers of the account screens.
 */
public class ViewUtil {

    /**
     * Shows each view whose tag names a registered login provider and hides the others.
     */
    public static void toggleViewsVisibilityByUcLoginType(View... views) {
        for (View view : views) {
            boolean registered = UserInstanceManager.getInstance().getUserInstance(String.valueOf(view.getTag())) != null;
            view.setVisibility(registered ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One click listener for several views, handing each click on to the target.
     */
    public static class ClickProxy implements View.OnClickListener {
        private final View.OnClickListener target;

        public ClickProxy(View.OnClickListener target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            target.onClick(v);
        }
    }
}
