/*
 * Bridges the SDK's report interface to the Adjust tracking library. initAdjust runs once at
 * module start: it stores the report and Adjust configs, starts Adjust, forwards activity resume
 * and pause to it, and subscribes to EventBus so push tokens reach Adjust. Each report method then
 * calls checkConfig, reads the event's boolean in eventStatus, looks up the event token by name in
 * eventToken and sends it through trackEvent. An event with no token is skipped silently. Methods
 * with no Adjust counterpart are left empty.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One shared instance. reportConfig and adjustConfig stay null until initAdjust runs, so any
 * report call made before that throws in checkConfig.
 */
public class AdjustReportInstance implements IReportInstance {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AdjustReportInstance instance;
    private SDKConfig.AdjustReportConfig reportConfig;
    private SDKConfig.AdjustConfig adjustConfig;

    private AdjustReportInstance(){
    }

    /**
     * 带参数的事件
     * @param eventToken 上报的token
     * @param eventParams 事件参数Bundle
     */
    private void trackPartnerEvent(String eventToken, Bundle eventParams){
        // A null or empty token means the event is not configured, so nothing is sent.
        if(StringUtil.isEmpty(eventToken)){
            return;
        }
        AdjustEvent e = new AdjustEvent(eventToken);
        // Only String values in the Bundle become partner parameters, and other types are dropped.
        // For example, a Bundle holding content="gold" and count=3 sends only content=gold.
        if (eventParams!=null){
            Set<String> keys = eventParams.keySet();
            for(String key:keys){
                Object value = eventParams.get(key);
                if (value instanceof String){
                    e.addPartnerParameter(key, (String) value);
                }
            }
        }
        // Errors thrown by Adjust are logged rather than passed on, so a tracking failure does not
        // reach the game code.
        try {
            Adjust.trackEvent(e);
        }catch (Throwable t){
            IxriZaLogger.logError("common", t);
        }
    }

    public static AdjustReportInstance getInstance(){
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null){
            synchronized (AdjustReportInstance.class){
                if (instance == null){
                    instance = new AdjustReportInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any report method, because it fills the fields that checkConfig tests.
     * adjustConfig is used without a null check, so the caller must have validated it already.
     */
    void initAdjust(final Activity activity, SDKConfig.AdjustReportConfig reportConfig,
                    SDKConfig.AdjustConfig adjustConfig) {
        String environment;
        this.reportConfig = reportConfig;
        this.adjustConfig = adjustConfig;

        // Prepared before Adjust starts, because the attribution listener set in initAdjustConfig
        // forwards to this handler.
        AttributionHandler.getInstance().init();

        AdjustOaid.readOaid(activity);
        // Only the RELEASE HTTP environment reports to Adjust production. Every other environment
        // goes to the sandbox.
        if(IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE){
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        // The IMEI plugin is looked up by class name through reflection, so it is optional at
        // runtime. If it is absent or the call fails, the exception is only logged and startup
        // continues.
        if (adjustConfig.enableImei){
            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.imei.AdjustImei",
                    "readImei", null);
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
        // Built with the application context. The activity is used only for the OAID read above
        // and the fragment added in initAdjustConfig.
        AdjustConfig config = new AdjustConfig(IxriZaCore.getApplicationContext(), adjustConfig.appToken, environment);
        initAdjustConfig(config,adjustConfig,activity);
    }

    private void initAdjustConfig(final AdjustConfig config, SDKConfig.AdjustConfig adjustConfig,
                                  final Activity activity){
        // The app secret is passed as an id plus four parts, all taken unchanged from the adjust
        // config node.
        config.setAppSecret(
                adjustConfig.appSecretId,
                adjustConfig.appSecretInfo1,
                adjustConfig.appSecretInfo2,
                adjustConfig.appSecretInfo3,
                adjustConfig.appSecretInfo4
        );
        // Verbose logging is set in every environment, production included.
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                // Returning true lets Adjust go on to open a deferred deep link it receives.
                return true;
            }
        });
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Only attributions with a non-empty adid are passed to the handler. Others are
                // ignored.
                if(!TextUtils.isEmpty(attribution.adid)){
                    AttributionHandler.getInstance().handleAttribution(attribution);
                }
            }
        });
        // Adjust is started here, before the callbacks registered next can forward onResume and
        // onPause to it.
        Adjust.onCreate(config);
        IxriZaCore.getApplication().registerActivityLifecycleCallbacks(
                new AdjustLifecycleCallbacks());
        try {
            // Attaches a fragment tagged "adjust" to the launching activity. If the transaction
            // fails, for example because commit is called after the activity saved its state, the
            // error is only logged.
            activity.getFragmentManager().beginTransaction()
                    .add(new AdjustFragment(), "adjust").commit();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        // The isRegistered check keeps a repeated initAdjust from registering this object twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.ADJUST;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent gameOnlineEvent) {
        final String pushToken = PushProvider.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            Adjust.setPushToken(pushToken, IxriZaCore.getApplicationContext());
        }
    }

    @Override
    public void reportActivate() {
        //adjust不需要该上报
    }

    @Override
    public void reportAddToCart() {
        //adjust不需要该上报
    }

    @Override
    public void reportChannel(Map<String, Object> params) {
        //adjust不需要该上报
    }

    @Override
    public void reportClientEvent(String key, Map<String, Object> keyValues) {
        //adjust不需要该上报
    }

    @Override
    public void getAdvertisingStrategy(Map<String, Object> map, OnAdvertisingStrategyListener onAdvertisingStrategyListener) {
        //adjust不需要该上报
    }

    @Override
    public void reportError(String name, String params) {
        //adjust不需要该上报
    }

    @Override
    public void reportEvent(String key, Map<String, String> keyValues) {
        //adjust不需要该上报
    }

    @Override
    public void reportAlliance() {
        checkConfig();
        // A false flag returns before the token lookup, so an event can be switched off in config
        // while its token stays in place.
        if(!reportConfig.eventStatus.Alliance){
            return;
        }
        trackEvent(reportConfig.eventToken.get("Alliance"));
    }

    @Override
    public void reportCancelPay() {
        checkConfig();
        if(!reportConfig.eventStatus.CancelPay){
            return;
        }
        trackEvent(reportConfig.eventToken.get("CancelPay"));
    }

    @Override
    public void reportConsumerGold() {
        checkConfig();
        if(!reportConfig.eventStatus.ConsumerGold){
            return;
        }
        trackEvent(reportConfig.eventToken.get("ConsumerGold"));
    }

    @Override
    public void reportCustomEvent(String eventName, Bundle eventParams) {
        checkConfig();
        trackEventWithCallback(reportConfig.eventToken.get(eventName),eventParams);
    }

    @Override
    public void reportEnterGameStore() {
        // Passes null params, so the event is sent with no partner parameters.
        reportEnterGameStore(null);
    }

    @Override
    public void reportEnterGiftBagStore() {
        checkConfig();
        if(!reportConfig.eventStatus.EnterGiftBagStore){
            return;
        }
        trackEvent(reportConfig.eventToken.get("EnterGiftBagStore"));
    }

    @Override
    public void reportFinishGuide() {
        checkConfig();
        if(!reportConfig.eventStatus.FinishGuide){
            return;
        }
        trackEvent(reportConfig.eventToken.get("FinishGuide"));
    }

    @Override
    public void reportGetGift() {
        checkConfig();
        if(!reportConfig.eventStatus.GetGift){
            return;
        }
        trackEvent(reportConfig.eventToken.get("GetGift"));
    }

    @Override
    public void reportJoinGroup() {
        checkConfig();
        if(!reportConfig.eventStatus.JoinGroup){
            return;
        }
        trackEvent(reportConfig.eventToken.get("JoinGroup"));
    }

    @Override
    public void reportLevelUp(String level) {
        checkConfig();
        // An empty level skips both events. The check runs after checkConfig, so an incomplete
        // config still throws.
        if(TextUtils.isEmpty(level)){
            return;
        }
        if(!reportConfig.eventStatus.LevelUp){
            return;
        }
        // The generic LevelUp token is sent first, then a milestone token if one matches. For
        // "10", both LevelUp and LevelUp10 are tracked. For "7", only LevelUp is tracked, because
        // eventToken stays null and trackEvent ignores it.
        trackEvent(reportConfig.eventToken.get("LevelUp"));
        String eventToken = null;
        // The switch compares exact strings, so "05" or " 5" gets no milestone event.
        switch (level){
            case "3":
                eventToken = reportConfig.eventToken.get("LevelUp3");
                break;
            case "5":
                eventToken = reportConfig.eventToken.get("LevelUp5");
                break;
            case "6":
                eventToken = reportConfig.eventToken.get("LevelUp6");
                break;
            case "10":
                eventToken = reportConfig.eventToken.get("LevelUp10");
                break;
            case "11":
                eventToken = reportConfig.eventToken.get("LevelUp11");
                break;
            case "13":
                eventToken = reportConfig.eventToken.get("LevelUp13");
                break;
            case "15":
                eventToken = reportConfig.eventToken.get("LevelUp15");
                break;
            case "16":
                eventToken = reportConfig.eventToken.get("LevelUp16");
                break;
            case "19":
                eventToken = reportConfig.eventToken.get("LevelUp19");
                break;
            case "20":
                eventToken = reportConfig.eventToken.get("LevelUp20");
                break;
            case "25":
                eventToken = reportConfig.eventToken.get("LevelUp25");
                break;
            case "30":
                eventToken = reportConfig.eventToken.get("LevelUp30");
                break;
            case "35":
                eventToken = reportConfig.eventToken.get("LevelUp35");
                break;
            case "40":
                eventToken = reportConfig.eventToken.get("LevelUp40");
                break;
            case "45":
                eventToken = reportConfig.eventToken.get("LevelUp45");
                break;
            case "50":
                eventToken = reportConfig.eventToken.get("LevelUp50");
                break;
            case "55":
                eventToken = reportConfig.eventToken.get("LevelUp55");
                break;
            default:
                break;
        }
        trackEvent(eventToken);
    }

    @Override
    public void reportLogin() {
        //adjust不需要该上报
    }

    @Override
    public void reportOnline() {
        checkConfig();
        if(!reportConfig.eventStatus.Online){
            return;
        }
        trackEvent(reportConfig.eventToken.get("Online"));
    }

    @Override
    public void reportPay(String value) {
        // Plain pay reports always use USD and carry no extra parameters.
        reportPurchase(value,"USD",null);
    }

    @Override
    public void reportPurchase(String value, String currency, Map<String, Object> params) {
        checkConfig();
        if(!reportConfig.eventStatus.Pay){
            return;
        }
        String eventToken = reportConfig.eventToken.get("Pay");
        if(StringUtil.isEmpty(eventToken)){
            return;
        }
        // A null or unparsable value is caught and leaves payValue at 0, so the purchase is still
        // tracked, with zero revenue. For example, "4.99" gives revenue 4.99 and "abc" gives 0.
        double payValue = 0L;
        try {
            payValue = Double.valueOf(value);
        } catch (Exception e) {
        }
        AdjustEvent e = new AdjustEvent(eventToken);
        // A null or empty currency falls back to USD.
        e.setRevenue(payValue, TextUtils.isEmpty(currency)? "USD":currency);
        // Only productid and pricelevel are forwarded, each only when non-empty. Any other keys in
        // params are ignored.
        if(params != null && params.size()>0){
            String productId = (String)params.get("productid");
            String pricelevel = (String)params.get("pricelevel");
            if(!TextUtils.isEmpty(productId)){
                e.addPartnerParameter("productid",productId);
            }
            if(!TextUtils.isEmpty(pricelevel)){
                e.addPartnerParameter("pricelevel",pricelevel);
            }
        }
        // Unlike trackEvent, this call is not wrapped, so an error from Adjust reaches the caller.
        Adjust.trackEvent(e);
    }

    @Override
    public void reportPvp() {
        checkConfig();
        if(!reportConfig.eventStatus.Pvp){
            return;
        }
        trackEvent(reportConfig.eventToken.get("Pvp"));
    }

    @Override
    public void reportRegister() {
        checkConfig();
        if(!reportConfig.eventStatus.Register){
            return;
        }
        trackEvent(reportConfig.eventToken.get("Register"));
    }

    @Override
    public void reportRetentions(int day) {
        checkConfig();
        // Only days 2, 3 and 7 have events, each with its own flag and token. Any other day does
        // nothing after checkConfig.
        switch (day){
            case 2:
                if(!reportConfig.eventStatus.Day2Active){
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day2Active"));
                break;
            case 3:
                if(!reportConfig.eventStatus.Day3Active){
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day3Active"));
                break;
            case 7:
                if(!reportConfig.eventStatus.Day7Active){
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day7Active"));
                break;
            default:
                break;
        }
    }

    @Override
    public void reportRoleGender(int gender) {
        checkConfig();
        // Gender 1 selects the male first-online event and 2 the female one. Any other value sends
        // nothing.
        if (gender == 1) {
            if(!reportConfig.eventStatus.MaleFirstOnline) {
                return;
            }
            trackEvent(reportConfig.eventToken.get("MaleFirstOnline"));
        } else if (gender == 2) {
            if(!reportConfig.eventStatus.FemaleFirstOnline) {
                return;
            }
            trackEvent(reportConfig.eventToken.get("FemaleFirstOnline"));
        }

    }

    @Override
    public void reportRoleGenderRetention(int day, int gender) {
        checkConfig();

        //根据天数和性别，组合事件名
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(day, gender, reportConfig.eventStatus);

        //查找事件名对应的token
        String eventToken = reportConfig.eventToken.get(eventName);
        if(!TextUtils.isEmpty(eventToken)){
            trackEvent(eventToken);
        }
    }

    @Override
    public void reportSdkReport(String key, String value) {
        //adjust不需要该上报
    }

    @Override
    public void reportSdkReport(Map<String, Object> params) {
        //adjust不需要该上报
    }

    @Override
    public void reportShare() {
        checkConfig();
        if(!reportConfig.eventStatus.Share){
            return;
        }
        trackEvent(reportConfig.eventToken.get("Share"));
    }

    @Override
    public void reportStartCheckOut() {
        checkConfig();
        if(!reportConfig.eventStatus.StartCheckOut){
            return;
        }
        trackEvent(reportConfig.eventToken.get("StartCheckOut"));
    }

    @Override
    public void reportStartup() {
        //adjust不需要该上报
    }

    @Override
    public void reportEnterGameStore(Map<String, Object> keyValues) {
        checkConfig();
        if(!reportConfig.eventStatus.EnterGameStore){
            return;
        }

        // params stays null when keyValues is null or empty, so the event goes out without partner
        // parameters. Otherwise only the four known keys are copied, and only when non-empty.
        Bundle params = null;
        if( keyValues != null && keyValues.size()>0 ){
            params = new Bundle();
            //检测参数是否正确
            String content = (String)keyValues.get("content");
            String contentId = (String)keyValues.get("contentid");
            String contentType = (String)keyValues.get("contenttype");
            String currency = (String)keyValues.get("currency");
            if( !TextUtils.isEmpty( content )){
                params.putString("content",content );
            }

            if( !TextUtils.isEmpty( contentId )){
                params.putString("contentid",contentId );
            }

            if( !TextUtils.isEmpty( contentType )){
                params.putString("contenttype",contentType );
            }

            if( !TextUtils.isEmpty( currency )){
                params.putString("currency",currency );
            }
        }
        //调用adjust追踪接口
        trackPartnerEvent(reportConfig.eventToken.get("EnterGameStore"),params);
    }

    /**
     * Shared sender for events without parameters. A null or empty token means the event is
     * unconfigured and the method returns. Errors from Adjust are logged, not thrown.
     */
    private void trackEvent(String eventToken){
        if(StringUtil.isEmpty(eventToken)){
            return;
        }
        AdjustEvent e = new AdjustEvent(eventToken);
        try {
            Adjust.trackEvent(e);
        }catch (Throwable t){
            IxriZaLogger.logError("common", t);
        }
    }

    /**
     * Same flow as trackPartnerEvent, except that String values from the Bundle become callback
     * parameters.
     */
    private void trackEventWithCallback(String eventToken, Bundle eventParams){
        if(StringUtil.isEmpty(eventToken)){
            return;
        }
        AdjustEvent e = new AdjustEvent(eventToken);
        if (eventParams!=null){
            Set<String> keys = eventParams.keySet();
            for(String key:keys){
                Object value = eventParams.get(key);
                if (value instanceof String){
                    e.addCallbackParameter(key, (String) value);
                }
            }
        }
        try {
            Adjust.trackEvent(e);
        }catch (Throwable t){
            IxriZaLogger.logError("common", t);
        }
    }

    /**
     * Called first by every event method. It throws when initAdjust has not stored a config or the
     * config lacks eventStatus or eventToken, so the caller gets a clear IllegalArgumentException
     * instead of a NullPointerException later.
     */
    private void checkConfig(){
        if(reportConfig == null || reportConfig.eventStatus == null || reportConfig.eventToken == null){
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.adjust内容是否正确！");
        }
    }

    /**
     * Registered on the whole application, so every activity's resume and pause reach Adjust for
     * session tracking. The other callbacks have nothing to do.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
