/*
 * Static bridge that Lua calls to report Google achievements through IxriZaAccount. init must run
 * first: every method that posts work uses the stored activity and throws a NullPointerException
 * while it is null. Progress calls post to the UI thread and act only when IxriZaAccount reports
 * achievements as unlockable; a step of -1 unlocks, a positive step increments, and zero or other
 * negatives are ignored. isConnect sends that unlockable state back to a Lua global function on
 * the GL thread.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.util.Log;

import com.ixriza.sdk.entry.IxriZaAccount;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementModule {

    private static final String TAG = "Achievement";
    private static Cocos2dxActivity instance;

    public static void init(Cocos2dxActivity app, Bundle savedInstanceState){
        instance = app;
    }

    public static void initGoogleAchi(){
    }

    public static void login2Google(){

    }
    public static void showGoogleAchi(){
        Log.d(TAG,"");
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaAccount.viewGoogleAchievementInfo();
            }
        });
    }

    /**
     * dataJson is an object whose keys each map to an entry with an id field and a "flag" step; an
     * entry with flag 3 increments its achievement by 3. Any parse error or non-object entry
     * throws inside the single try, so the entries not yet reached in that call are skipped.
     */
    public static void upDateGoogleAchiList(final String dataJson){
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject data = new JSONObject(dataJson);
                    if (IxriZaAccount.isGoogleAchievementUnlockable()) {
                        JSONArray names = data.names();
                        if (names != null) {
                            for (int i = 0; i < names.length(); i++) {
                                String key = names.getString(i);

                                //过滤掉是否是地图的字段
                                if(key.equals("isMap"))
                                    continue;

                                JSONObject value = (JSONObject) data.get(key);
                                String id = value.get("").toString();
                                // The flag is read through toString, so both a JSON number and a
                                // numeric string parse.
                                int step = Integer.parseInt(value.get("flag").toString());

                                if (step == -1) {
                                    IxriZaAccount.unlockGoogleAchievement(id);
                                } else if (step > 0) {
                                    IxriZaAccount.incrementGoogleAchievement(id, step);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG,e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    public static void unlockAchi(final String ID,final int Step){
        Log.d(TAG,"" + ID);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (IxriZaAccount.isGoogleAchievementUnlockable()) {
                    if (Step == -1 ) {
                        IxriZaAccount.unlockGoogleAchievement(ID);
                    } else if (Step > 0) {
                        IxriZaAccount.incrementGoogleAchievement(ID, Step);
                    }
                }
            }
        });
    }

    public static void isConnect(){

        // Read on the calling thread before posting, and sent to Lua as the text "true" or
        // "false".
        final boolean isBinding = IxriZaAccount.isGoogleAchievementUnlockable();
        Log.d(TAG,"isBinding:"+ Boolean.toString(isBinding));
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("achievementModule_adnroid_callBackisConnect", Boolean.toString(isBinding));
            }
        });

    }

}
