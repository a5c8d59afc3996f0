/*
 * Connects Firebase push to the SDK module lifecycle. initModule checks that the config carries a
 * push sender id, initializes the FireBasePush singleton with that id and the current consent flag
 * from getAgree, then registers it with PushManager. Later consent changes from updateConsent go
 * to the same singleton, so initModule must have run first for them to have an initialized target.
 */
package com.ixriza.sdk.push.firebase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.cmp.ICmpModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.push.base.PushManager;

import java.util.HashMap;
import java.util.Map;

public class PushFirebaseModuleService extends ICmpModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config){
        super.initModule(activity,config);
        SDKConfig.FirebaseConfig firebaseConfig = config.firebase;
        // A missing firebase node or an empty sender id is fatal: the problem is logged, then
        // module start is aborted before anything is initialized or registered.
        if (firebaseConfig == null || TextUtils.isEmpty(firebaseConfig.pushSenderId)) {
            // The logging is guarded so that a failure inside the logger cannot replace the
            // IllegalArgumentException thrown below.
            try {
                Map<String, Object> map = new HashMap<>(4,1f);
                map.put("where","PushFirebaseModuleService|initModule");
                map.put("what", "配置文件内容异常，firebase节点异常");
                IxriZaLogger.logFatal("common",null, map, "GoogleConfigError", "firebase推送配置异常");
            }catch (Throwable t){
                LogUtil.e(Log.getStackTraceString(t));
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的firebase内容是否正确！");
        }
        FireBasePush push = FireBasePush.getInstance();
        push.init(firebaseConfig.pushSenderId,getAgree());
        PushManager.getInstance().registerPushInstance(push, false);
    }

    @Override
    public void updateConsent(boolean isAgree) {
        FireBasePush.getInstance().applyConsent(isAgree);
    }

    @Override
    public void init(Context context) {
    }
}
