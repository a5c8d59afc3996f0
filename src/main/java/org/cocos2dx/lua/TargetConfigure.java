/*
 * Picks per-build distribution settings from the APP_CHANNEL manifest meta-data and keeps them in
 * static fields that the getters read. init reads that value and compares it with a fixed set of
 * build names. Each matching branch sets the beta flag, the AR flag, the channel, the app ID and
 * whether expansion files are used. init then reads the version name from the package manager.
 * init must run before the getters; getPackageName reads the stored activity on every call.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TargetConfigure {
    /**
     * Stays null until init; getPackageName uses it without a null check.
     */
    private static Cocos2dxActivity instance = null;
    public final static String TARGET_CONFIGURE         = "TARGET_CONFIGURE";
    /**
     * When APP_CHANNEL is missing or matches no branch, these defaults remain: not beta, AR true,
     * no expansion files. s_channel and s_appID stay null.
     */
    private static boolean s_isBeta                     = false;
    private static boolean s_isAR                       = true;
    private static boolean s_useExpansionFiles          = false;

    private static String s_channel;
    private static String s_appID;
    private static String s_appKey                   	= "";
    private	static String s_appchannel	            	= "";
    private	static String s_appVersion	        		= "";
    private static String s_GooglePlayClientID			= "";
    private static String s_fbAppID						= "";
    private static String s_fbSecondKey					= "";
    private static String s_insSecondKey				= "";
    private static String s_insAppID					= "";
	
    private static String s_adwords_1_First				= "";
    private static String s_adwords_1_Second			= "";
	
    private static String s_adwords_2_First				= "";
    private static String s_adwords_2_Second			= "";
    private static String s_ADJustKey                 	= "";
    private static String s_kochava                 	= "";
    private static String s_kochavaSecond                 	= "";
    private static String s_pushwooshAppID              = "";
    private static String s_pushwooshProjectID          = "";

    private static String s_CTKAppID                 	= "";
    private static String s_CTKAppKey;
    private static String s_appsflyer                 	= "";
    private static String s_twitterKey                  = "";
    private static String s_twitterSecret               = "";

    public static void init(Cocos2dxActivity activity) {
        instance = activity;
        // getMetaData returns the value's toString, so a numeric meta-data entry would come back
        // as its decimal text.
        String appLoadType = getMetaData(activity, "APP_CHANNEL");
        // Stored as read, even when it is null or matches no branch, so getAppChannel returns the
        // raw manifest value.
        s_appchannel = appLoadType;
        if (appLoadType != null) {
            android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "APP_CHANNEL : " + appLoadType);
            // compareTo == 0 is an exact, case-sensitive match; for example "ForTest" matches no
            // branch and the defaults above stay in place. Every matching branch sets s_isAR to
            // false, so isAR returns true only for a missing or unmatched value.
            if (appLoadType.compareTo("fortest") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "测试版");
                s_isAR = false;
                s_isBeta = true;
                s_channel = "googleplay";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            } else if (appLoadType.compareTo("forpublish") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "正式版");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "googleplay";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            } else if(appLoadType.compareTo("forobbpublish") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "正式版");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "googleplay";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = true;

            }else if (appLoadType.compareTo("forwebpay") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "第三方支付版");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "ixriza";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            }else if (appLoadType.compareTo("xiaomi_intl") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "小米国际版");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "xiaomi_intl";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            }
            else if (appLoadType.compareTo("amazon") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "amazon");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "amazon";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            }
            else if (appLoadType.compareTo("forOnestore") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "Onestore韩国");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "Onestore";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;
            }
            else if (appLoadType.compareTo("forOnestoreTest") == 0) {
                // The test variants "fortest", "forOnestoreTest" and "forvntest" are the only ones
                // that set s_isBeta to true.
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "Onestore韩国Test");
                s_isAR = false;
                s_isBeta = true;
                s_channel = "Onestore";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;
            }

            else if (appLoadType.compareTo("samsung") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "samsung");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "samsung";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            }
            else if (appLoadType.compareTo("huawei") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "huawei");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "huawei";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            }
            else if (appLoadType.compareTo("forvn") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "vn正式版");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "googleplayVN";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;

            }
            else if(appLoadType.compareTo("forvnobb") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "vnObb正式版");
                s_isAR = false;
                s_isBeta = false;
                s_channel = "googleplayVN";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = true;
            }
            else if (appLoadType.compareTo("forvntest") == 0) {
                android.util.Log.d(TargetConfigure.TARGET_CONFIGURE, "vn测试");
                s_isAR = false;
                s_isBeta = true;
                s_channel = "googleplayVN";
                s_appID = "YOUR_APP_ID";
                s_useExpansionFiles = false;
            }
        }

        android.util.Log.d("cocos2d CTK", "s_CTKAppKey " + s_CTKAppKey);

        // Uses instance, which was set at the top of this method.
        PackageManager packageManager = instance.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks only for basic package info, which includes versionName.
            packageInfo = packageManager.getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the lookup fails and packageInfo stays null, the version stays at this fallback.
        s_appVersion = "1.0.0";
        if(packageInfo != null){
            s_appVersion = packageInfo.versionName;
        }
    }

    public static boolean isBeta(){
        return s_isBeta;
    }
    
    public static boolean isAR()
    {
    	return s_isAR;
    }
    
    /**
     * Returns null if init was not called or the channel matched no branch.
     */
    public static String getAppID()
    {
    	return s_appID;
    }

    /**
     * Holds the channel name set by the matched branch, which can differ from the raw APP_CHANNEL
     * value; for example "forvntest" gives "googleplayVN".
     */
    public static String getChannel()
    {
        return s_channel;
    }

    public static String getAppChannel()
    {
        return s_appchannel;
    }
    
    /**
     * True only for the "forobbpublish" and "forvnobb" builds.
     */
    public static boolean getUseExpansionFiles(){
        return s_useExpansionFiles;
    }

    public static String getAppVersion(){
        return s_appVersion;
    }
    public static String getPackageName(){
        // Reads the name from the activity on each call rather than from a cached field.
        return instance.getPackageName();
    }
    
    // Reads a manifest <meta-data> value; returns null when missing or unreadable.
    private static String getMetaData(final Context context, final String key)
    {
        String result = null;
        try
        {
            // GET_META_DATA is required; without it the returned ApplicationInfo has no metaData
            // bundle.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting exception is
            // caught below, and the method returns null.
            Object value = appInfo.metaData.get(key);
            if (value != null)
            {
                result = value.toString();
            }
        }
        catch (final Exception e)
        {

        }
        return result;
    }

}
