/*
 * Static helpers that read display metrics, orientation and system-bar sizes, and convert between
 * px and dp. The status bar, title bar, view and navigation bar heights are raw pixel values
 * passed through px2dp, so they come back in dp; getVirtualNavigationBarHeight is the exception
 * and returns px. Navigation-bar height is resolved in order: the gesture-navigation setting
 * (which yields 0), then whether the window's navigationBarBackground view is visible, then that
 * view's measured size or a framework dimension resource. Screen width and height come from the
 * component-level ScreenUtil, and the landscape conversation width is cached in a static field
 * after its first computation.
 */
package com.ixriza.sdk.user.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.StringFog;

public class ScreenUtil {
    /**
     * Cached result of getLandscapeConversationWidth, in the units getScreenWidth returns. A value
     * of 0 means it has not been computed yet, so it is filled once per process and is not
     * recomputed when the screen width later changes.
     */
    private static int CONVERSATION_WIDTH;

    public static int getRotateAngle(Context context) {
        try {
            // getRotation returns one of the Surface.ROTATION_* constants, 0 to 3. Any exception,
            // such as a missing service, yields 0, which reads the same as ROTATION_0.
            WindowManager windowManager = (WindowManager) context.getSystemService(StringFog.decrypt(""));
            Display display = windowManager.getDefaultDisplay();
            return display.getRotation();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getLandscapeConversationWidth(Context context) {
        if (CONVERSATION_WIDTH == 0) {
            // This works out to 45% of the screen width, truncated by the int cast. For example, a
            // width of 1080 gives 1080 * 0.75 = 810, then 810 / 5 = 162, then 162 * 3 = 486.
            CONVERSATION_WIDTH = (int) (getScreenWidth(context) * 0.75 / 5 * 3);
        }
        return CONVERSATION_WIDTH;
    }

    public static int getScreenWidth(Context context) {
        return com.ixriza.sdk.component.util.ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return com.ixriza.sdk.component.util.ScreenUtil.getScreenHeight(context);
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 单位dip
     */
    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        Resources resources = context.getResources();
        // Looks up the resource identifier by a decrypted name, type and package. getIdentifier
        // returns 0 when nothing matches, and getDimensionPixelSize(0) then throws
        // Resources.NotFoundException to the caller.
        int resourceId = resources.getIdentifier(StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt(""));
        int statusBarHeightPx = resources.getDimensionPixelSize(resourceId);
        return px2dp(context, statusBarHeightPx);
    }

    /**
     * 根据手机的分辨率从px 转成dp(dip)
     */
    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative values to the nearest integer. For
        // example, 75 px at density 2.75 gives 27.27 + 0.5, which truncates to 27 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getViewHeight(View view, Context context) {
        // Two UNSPECIFIED specs of size 0 let the view report its natural size without any parent
        // limit. The measure call overwrites the view's previous measured width and height.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        int total = view.getMeasuredHeight();  // 控件的高度，单位px
        return px2dp(context, total);  // 单位dip
    }

    /**
     * 获取TitleBar高度
     *
     * @param context context
     * @return 单位dip
     */
    public static int getTitleBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        // resolveAttribute returns false when the theme has no actionBarSize, which leaves the
        // result at 0. Otherwise the complex dimension is turned into px using the display metrics
        // and then into dp.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
            actionBarHeight = px2dp(context, actionBarHeight);
        }
        return actionBarHeight;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same half-up rounding as px2dp. For example, 16 dp at density 2.75 gives 44 +
        // 0.5, which truncates to 44 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Common judgment of screen orientation
     *
     * @return If the return value is true, it is horizontal screen. If the return value is false, it is vertical screen.
     */
    public static boolean isLandscape(Context context) {
        // A null context is treated as portrait.
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Get height of navigation bar if show.
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        // The context must be an Activity, or the cast below throws ClassCastException. When
        // gesture navigation is on, 0 is returned without inspecting any views.
        if (navigationGestureEnabled(context)) {
            return 0;
        }
        return getCurrentNavigationBarHeight((Activity) context);
    }

    /**
     * Query whether the user has enabled full-screen gesture navigation.
     * 查询用户是否启用了全面屏手势。
     *
     * @param context
     */
    public static boolean navigationGestureEnabled(Context context) {
        int val = 0;
        // Settings.Global exists only from API 17, so on older versions gesture navigation always
        // counts as off. A missing setting defaults to 0, and any non-zero value counts as
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val = Settings.Global.getInt(context.getContentResolver(), getNavigationGestureSettingKey(), 0);
        }
        return val != 0;
    }

    /**
     * Get the height of the navigation bar.
     *
     * @param activity activity
     */
    public static int getCurrentNavigationBarHeight(Activity activity) {
        if (isNavigationBarShown(activity)) {
            return getNavigationBarHeight(activity);
        } else {
            return 0;
        }
    }

    // Settings.Global key of the gesture navigation flag, chosen by device brand
    public static String getNavigationGestureSettingKey() {
        // The brand is compared case-insensitively against several decrypted names. An empty or
        // null brand returns its own fallback key, and a brand that matches none of the names
        // falls through to the final key.
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return StringFog.decrypt("");
        }
        if (brand.equalsIgnoreCase(StringFog.decrypt(""))) {
            return StringFog.decrypt("");
        }
        if (brand.equalsIgnoreCase(StringFog.decrypt(""))) {
            return StringFog.decrypt("");
        }
        if (brand.equalsIgnoreCase(StringFog.decrypt(""))) {
            return StringFog.decrypt("");
        }
        if (brand.equalsIgnoreCase(StringFog.decrypt(""))) {
            return StringFog.decrypt("");
        }
        return StringFog.decrypt("");
    }

    /**
     * Query if the navigation bar is displayed.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        //虚拟键的view,为空或者不可见时是隐藏状态
        View view = activity.findViewById(android.R.id.navigationBarBackground);
        // The bar counts as hidden when the background view is absent or is anything other than
        // VISIBLE, including INVISIBLE and GONE.
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Get the height of the navigation bar.
     *
     * @param context activity
     */
    public static int getNavigationBarHeight(Activity context) {
        Resources rs = context.getResources();
        //判断要显示的尺寸是什么
        boolean isLandscape = isLandscape(context);
        //导航栏的view
        View view = context.findViewById(android.R.id.navigationBarBackground);
        // The shorter side of the background view is the bar's thickness, whether the bar sits at
        // the bottom or at the side. A view that has not been measured yet reports 0 for both
        // sides, so this returns 0 and does not fall back to the resource.
        if (view != null) {
            return px2dp(context, Math.min(view.getMeasuredWidth(), view.getMeasuredHeight()));
        }

        //获取NavigationBar的高度，在不同设备上以及不同情况下获得的高度获取途径不一样
        int id = 0;
        // Without the view, a framework dimension is read instead, and the orientation decides
        // which resource name is looked up.
        if (isLandscape) {
            id = rs.getIdentifier(StringFog.decrypt(""),
                    StringFog.decrypt(""), StringFog.decrypt(""));
        } else {
            id = rs.getIdentifier(StringFog.decrypt(""),
                    StringFog.decrypt(""), StringFog.decrypt(""));
        }

        // getIdentifier returns 0 when the resource name is unknown on the device, which gives a
        // height of 0.
        if (id > 0) {
            int currentHeight = rs.getDimensionPixelSize(id);
            return px2dp(context, currentHeight);
        } else {
            return 0;
        }
    }

    /**
     * 获取虚拟按键高度
     *
     * @param context 当前Activity上下文
     */
    public static int getVirtualNavigationBarHeight(Activity context) {
        // This follows the same view-based rule as getNavigationBarHeight but returns px, and it
        // has no resource fallback.
        if (context == null) {
            return 0;
        }
        //虚拟键的view,为空时是隐藏状态
        View view = context.findViewById(android.R.id.navigationBarBackground);
        if (view != null) {
            return Math.min(view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return 0;
    }


    /**
     * @param context context
     * @return 设备密度
     */
    public static float getDeviceScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    /**
     * @param context 当前上下文
     * @return 判断是否是平板
     */
    public static boolean isPad(Context context) {
        // Only the size bits of screenLayout are compared. SCREENLAYOUT_SIZE_LARGE (3) and
        // SCREENLAYOUT_SIZE_XLARGE (4) count as a pad, while SMALL, NORMAL and UNDEFINED do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 手势栏模式
     *
     * @param context 上下文
     * @return -1未获取到
     */
    public static int gestureBarMode(Context context) {
        int value = -1;
        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent.
            // That exception is logged and -1 is returned.
            value = Settings.Secure.getInt(context.getContentResolver(), StringFog.decrypt(""));
        } catch (Exception e) {
            IxriZaLogger.logError(StringFog.decrypt(""), e);
        }
        return value;
    }
}
