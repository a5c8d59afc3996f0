/*
 * The game-facing account API: login, platform binding, visitor credentials, account and
 * safe-password views, bind-status queries and Google services. Except for the listener setters,
 * the routing login and the video support check, each method first calls
 * CheckUtil.mustCallAfterSdkFullyInitialize(). It then delegates to a manager, handler or activity
 * router and does not keep state itself. login() instead waits on an SDK init callback and chooses
 * among LoginManager and HikitsugiManager. UI entry points are marshalled to the main thread via
 * AppUtil.executeOnMainThread or open activities through UserActivityManager with an integer type
 * code. Many methods catch Throwable and only log it, so failures reach the caller as silence
 * rather than exceptions.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.callback.account.OnSafePassAPIResultListener;
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil;
import com.ixriza.sdk.component.daemon.SDKDaemonCallback;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.CheckUtil;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.entry.platform.FacebookAuthHandler;
import com.ixriza.sdk.entry.platform.GoogleServiceHelper;
import com.ixriza.sdk.entry.platform.HuaweiAuthHandler;
import com.ixriza.sdk.entry.platform.InstagramAuthHandler;
import com.ixriza.sdk.entry.platform.QqAuthHandler;
import com.ixriza.sdk.entry.platform.WechatAuthHandler;
import com.ixriza.sdk.entry.callback.SdkInitCallback;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.SilentLoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager;

import java.util.HashMap;
import java.util.Map;

/**
 * OneMT用户相关API
 */
@SuppressWarnings("unused")
public class IxriZaAccount {

	/**
	 * 无效的参数，调用接口传入的参数有问题
	 */
	public static final int INVALID_PARAMS = 1;
	/**
	 * 业务返回错误
	 */
	public static final int BUSINESS_ERROR = 2;
	/**
	 * 网络错误
	 */
	public static final int NETWORK_ERROR = 3;

	/**
	 * 调用SDK提供的登录方法，SDK初始化完成前会挂起，完成后继续登录
	 */
	public static void login(final Activity activity) {
		if (activity == null) {
			return;
		}
		// This only logs; it does not return, and the login still proceeds through the init
		// callback registered below.
		if (!OneMTSDK.isBasicallyInitialized()) {
			LogUtil.d("SDK未初始化完成，挂起登录接口");
		}
		// The callback unregisters itself on completion, so each login() call triggers at most one
		// login attempt.
		AppUtil.executeOnMainThread(activity, () -> OneMTSDK.registerInitCallback(new SdkInitCallback() {
			@Override
			public void onComplete() {
				OneMTSDK.unregisterInitCallback(this);
				LogUtil.d("SDK初始化完成，恢复登录接口调用");
				//执行一次Daemon检测并上报结果
				try {
					IxriZaDaemonUtil.execDaemonOneTime(new SDKDaemonCallback() {
						@Override
						public void onResult(int danger, String result) {
							// Capacity 2 with load factor 1.0 holds the single entry without
							// resizing.
							Map<String, String> params = new HashMap<>(2, 1.0F);
							params.put("result", result);
							IxriZaReport.reportEvent("1110001", params);
						}
					});
				}catch (Throwable e){
					IxriZaLogger.logError("common", e);
				}

				// When hasAuthCNIntegrated() is true, LoginManager handles login and the
				// last-login type is not consulted.
				if (SDKConfigManager.hasAuthCNIntegrated()) {
					LoginManager.getInstance().login(activity);
				} else {
					//加载上次登录类型
					String lastLoginType = LoginManager.getInstance().getLastLoginType();
					// An empty last-login type and "hikitsugi" both try HikitsugiManager first.
					// Any other stored type goes straight to LoginManager.
					if (TextUtils.isEmpty(lastLoginType)) {
						try {
							HikitsugiManager.getInstance().login(activity);
						} catch (Throwable e) {
							LoginManager.getInstance().login(activity);
						}
					} else {
						if ("hikitsugi".equals(lastLoginType)) {
							try {
								HikitsugiManager.getInstance().login(activity);
							} catch (Throwable e) {
								LoginManager.getInstance().login(activity);
							}
						} else {
							LoginManager.getInstance().login(activity);
						}
					}
				}
			}
		}));
	}

	/**
	 * 客户端调用使用，通知SDK处理登录业务，在SDK底层处理登录返回的结果
	 *
	 * @param activity 登录使用的activity
	 */
	public static void loginForClient(final Activity activity) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		AppUtil.executeOnMainThread(activity, () -> SilentLoginManager.getInstance().login(activity));
	}

	/**
	 * 绑定账号
	 *
	 * @param activity 用户当前上下文
	 * @param platform 所要绑定到账号平台代号
	 */
	public static void bindWithPlatform(final Activity activity, final int platform, final OnUserApiCallbackListener onUserApiCallbackListener) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		// Platform codes map to handlers: 2, 3, 4, 5 and 11 go to their provider's AuthHandler, and
		// 10 goes to GoogleServiceHelper. Any other value does nothing and never calls the
		// listener.
		AppUtil.executeOnMainThread(activity, () -> {
			if (platform == 2) {
				FacebookAuthHandler.bind(activity, onUserApiCallbackListener);
			} else if (platform == 5) {
				QqAuthHandler.bind(activity, onUserApiCallbackListener);
			} else if (platform == 10) {
				GoogleServiceHelper.bind(activity, onUserApiCallbackListener);
			} else if(platform == 11){
				HuaweiAuthHandler.bind(activity,onUserApiCallbackListener);
			} else if (platform == 3) {
				InstagramAuthHandler.bind(activity, onUserApiCallbackListener);
			} else if (platform == 4) {
				WechatAuthHandler.bind(activity, onUserApiCallbackListener);
			}
		});
	}

	/**
	 * 通过平台登录账号
	 *
	 * @param activity 用户当前上下文
	 * @param platform 所要登录的账号平台代号
	 */
	public static void loginWithPlatform(final Activity activity, final int platform, final OnUserApiCallbackListener onUserApiCallbackListener) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		// Uses the same code-to-handler mapping as bindWithPlatform, with login instead of bind.
		AppUtil.executeOnMainThread(activity, () -> {
			if (platform == 2) {
				FacebookAuthHandler.login(activity, onUserApiCallbackListener);
			} else if (platform == 5) {
				QqAuthHandler.login(activity, onUserApiCallbackListener);
			} else if (platform == 10) {
				GoogleServiceHelper.login(activity, onUserApiCallbackListener);
			} else if ( platform == 11) {
				HuaweiAuthHandler.login(activity,onUserApiCallbackListener);
			} else if (platform == 3) {
				InstagramAuthHandler.login(activity, onUserApiCallbackListener);
			} else if (platform == 4) {
				WechatAuthHandler.login(activity, onUserApiCallbackListener);
			}
		});
	}

	/**
	 * 使用渠道登录
	 *
	 * @param activity	Activity
	 * @param channelCode	渠道code
	 * @param loginData	渠道登录参数
	 */
	public static void loginWithChannel(final Activity activity, final String channelCode, final String loginData){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		// Unlike the neighbouring methods, this is not wrapped in executeOnMainThread, so it runs
		// on the caller's thread.
		LoginManager.getInstance().loginWithChannel(activity, channelCode, loginData);
	}

	/**
	 * 游客凭证注册
	 */
	public static void visitorRegister(final Activity activity, final OnUserApiCallbackListener onUserApiCallbackListener) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		AppUtil.executeOnMainThread(activity, () -> SilentLoginManager.getInstance().visitorRegister(activity, onUserApiCallbackListener));
	}

	/**
	 * 游客凭证登录
	 */
	public static void visitorLogin(final Activity activity, final OnUserApiCallbackListener onUserApiCallbackListener) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		AppUtil.executeOnMainThread(activity, () -> SilentLoginManager.getInstance().visitorLogin(activity, onUserApiCallbackListener));
	}

	/**
	 * 从服务器同步账号信息
	 */
	public static void sync(final String userId, final UserApiActionCallback callback) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		AccountManager.getInstance().sync(userId, callback);
	}

	/**
	 * 获取用户绑定信息
	 * @param platform 需要获取到的绑定平台代号
	 * @return 绑定信息
	 */
	public static IxriZaBindPlatform getUserBindPlatformInfo(final int platform){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		return AccountManager.getInstance().getUserBindPlatformInfo(platform);
	}

	/**
	 * 获取用户账号绑定状态
	 * @param ixriZaUserPlatform  需要获取到的绑定平台, 比如 IxriZaUserPlatform.FACEBOOK 为获取facebook绑定状态
	 * @return true 为已经绑定，false 为未绑定
	 */
	public static boolean getUserBindStatus(IxriZaUserPlatform ixriZaUserPlatform){
		// Returns false for a null platform or when no account is logged in. Otherwise a platform
		// counts as bound when its matching name field, or the mobile number for MOBILE, is
		// non-empty.
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(ixriZaUserPlatform == null){
			return false;
		}
		AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
		if(accountInfo == null){
			return false;
		}
		if(ixriZaUserPlatform == IxriZaUserPlatform.EMAIL){
			return !TextUtils.isEmpty(accountInfo.getName());
		}else if(ixriZaUserPlatform == IxriZaUserPlatform.FACEBOOK){
			return !TextUtils.isEmpty(accountInfo.getFacebookName());
		}else if(ixriZaUserPlatform == IxriZaUserPlatform.GOOGLE){
			return !TextUtils.isEmpty(accountInfo.getGoogleName());
		}
		else if(ixriZaUserPlatform == IxriZaUserPlatform.INSTAGRAM){
			return !TextUtils.isEmpty(accountInfo.getInstagramName());
		}
		else if(ixriZaUserPlatform == IxriZaUserPlatform.QQ){
			return !TextUtils.isEmpty(accountInfo.getQqName());
		}
		else if(ixriZaUserPlatform == IxriZaUserPlatform.WECHAT){
			return !TextUtils.isEmpty(accountInfo.getWechatName());
		}
		else if(ixriZaUserPlatform == IxriZaUserPlatform.TWITTER){
			return !TextUtils.isEmpty(accountInfo.getTwitterName());
		}
		else if(ixriZaUserPlatform == IxriZaUserPlatform.MOBILE){
			return !TextUtils.isEmpty(accountInfo.getMobile());
		}
		else if(ixriZaUserPlatform == IxriZaUserPlatform.HUAWEI){
			return !TextUtils.isEmpty(accountInfo.getHuaWeiName());
		}
		// HIKITSUGI has no branch above, so it always ends here as false.
		return false;
	}

	/**
	 * 获取当前登录信息
	 * 
	 * @return 用户登录信息
	 */
	public static IxriZaUserInfo getUserInfo() {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		return AccountManager.getInstance().getIxriZaUserInfo();
	}

	/**
	 * 当前登录的账号是否为已绑定的正式账号
	 * @return true 为已绑定，false 为未绑定
	 */
	public static boolean isAccountBound(){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
		// False when nobody is logged in; otherwise the result comes from the account's
		// isNormalUser().
		return accountInfo != null && accountInfo.isNormalUser();
	}

	/**
	 * 显示账号切换窗口
	 */
	public static void showSwitchAccountView(final Activity activity){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(activity == null){
			return;
		}
		// Views 1, 2 and 3 share this pattern: they open only for a logged-in account, otherwise a
		// short toast is shown. These calls do not go through executeOnMainThread.
		if(AccountManager.getInstance().getLoginedAccount() != null){
			UserActivityManager.skipToSelectAccountTypeActivity(activity, SelectAccountTypeActivity.ACCOUNT_TYPE_LOGIN, null);
		}else{
			ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
		}
	}

	/**
	 * 显示开新局面板
	 */
	public static void showStartNewGameView(final Activity activity){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(activity == null){
			return;
		}
		if(AccountManager.getInstance().getLoginedAccount() != null){
			UserActivityManager.skipToSelectAccountTypeActivity(activity, SelectAccountTypeActivity.ACCOUNT_TYPE_REGISTER, null);
		}else{
			ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
		}
	}

	/**
	 * 显示绑定帐号界面
	 */
	public static void showBindAccountView(final Activity activity){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(activity == null){
			return;
		}
		if(AccountManager.getInstance().getLoginedAccount() != null){
			UserActivityManager.skipToSelectAccountTypeActivity(activity, SelectAccountTypeActivity.ACCOUNT_TYPE_BIND, null);
		}else{
			ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
		}
	}

	/**
	 * 显示安全密码管理窗口
	 */
	public static void showSafePasswordSettingView(final Activity activity){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(activity == null){
			return;
		}
		AppUtil.executeOnMainThread(activity, () -> {
            try {
                if(AccountManager.getInstance().getLoginedAccount() == null){
                    ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
                    return;
                }
                // Landscape reaches the setting view through type 4 with an action string in the
                // bundle. Portrait opens type 5 directly.
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    //传入action
                    Bundle bundle = new Bundle();
                    bundle.putString("SafePassApiAction", "landscapeShowSettingView");
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
                }else{
                    // A new flow id is generated before the usage report, so the report is issued
                    // under the fresh id.
                    UserEventReportManager.getInstance().genFlowId();
                    UserEventReportManager.getInstance().reportSafePasswordAPIUsage("showSafePasswordSettingView", null);
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 5, null);
                }
            }catch (Throwable tr){
                LogUtil.e(Log.getStackTraceString(tr));
            }
        });
	}

	/**
	 * 显示忘记安全密码的弹窗
	 */
	public static void showForgotSafePasswordView(final Activity activity){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(activity == null){
			return;
		}
		AppUtil.executeOnMainThread(activity, () -> {
            try{
                if(AccountManager.getInstance().getLoginedAccount() == null){
                    ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
                    return;
                }
                boolean supportEmailAndVerified = AccountManager.getInstance().supportEmailAndVerified();
                boolean supportMobileAndVerified = AccountManager.getInstance().supportMobileAndVerified();
                // Derived from the two verification flags: both true gives "email_mobile", only
                // email gives "email", only mobile gives "mobile", and neither keeps "none".
                String openType = "none";
                if(supportEmailAndVerified && supportMobileAndVerified){
                    openType = "email_mobile";
                }else if(supportEmailAndVerified){
                    openType = "email";
                }else if(supportMobileAndVerified){
                    openType = "mobile";
                }
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    //传入action
                    Bundle bundle = new Bundle();
                    bundle.putString("SafePassApiAction", "landscapeShowForgotSafePassView");
                    // In landscape, openType travels in the bundle as reportOpttype, and no usage
                    // report is sent here.
                    bundle.putString("reportOpttype", openType);
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
                }else{
                    UserEventReportManager.getInstance().genFlowId();
                    UserEventReportManager.getInstance().reportSafePasswordAPIUsage("showForgotSafePasswordView", openType);

                    // Portrait routing: "email" opens type 7 and "mobile" opens type 8. Both
                    // "email_mobile" and "none" fall to type 6 with an action bundle.
                    if(TextUtils.equals(openType, "email")){
                        UserActivityManager.skipToSelectAccountTypeActivity(activity, 7, null);
                    }else if(TextUtils.equals(openType, "mobile")){
                        UserActivityManager.skipToSelectAccountTypeActivity(activity, 8, null);
                    }else{
                        //传入action
                        Bundle bundle = new Bundle();
                        bundle.putString("SafePassApiAction", "portraitShowForgotSafePassView");
                        UserActivityManager.skipToSelectAccountTypeActivity(activity, 6, bundle);
                    }
                }
            }catch (Throwable tr){
                LogUtil.e(Log.getStackTraceString(tr));
            }
        });

	}

	/**
	 * 校验安全密码并回调结果
	 * @param validate 安全密码
	 * @param resultListener 结果回调
	 */
	public static void checkSafePassword(String validate, OnSafePassAPIResultListener resultListener){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		// Without a listener there is nowhere to deliver a result, so the call returns before any
		// work.
		if(resultListener == null){
			return;
		}
		try{
            // A null or empty password is answered synchronously with success false and errorCode
            // INVALID_PARAM. No usage report is sent and SecurityPwdManager is not called.
            if(validate == null || validate.isEmpty()){
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("errorCode", "INVALID_PARAM");
                resultListener.OnSafePassAPIResult(false, resultData);
                return;
            }
            // The usage report precedes the check, so it is sent even if the check then throws.
            UserEventReportManager.getInstance().reportSafePasswordAPIUsage("checkSafePassword", null);
            SecurityPwdManager.getInstance().checkSafePassword(validate, resultListener);
        }catch (Throwable tr){
            LogUtil.e(Log.getStackTraceString(tr));
        }
	}

	/**
	 * 请求安全密码状态
	 */
	public static void getSafePasswordStatus(OnSafePassAPIResultListener resultListener){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(resultListener == null){
			return;
		}
		try{
            UserEventReportManager.getInstance().reportSafePasswordAPIUsage("getSafePasswordStatus", null);
			SecurityPwdManager.getInstance().getSafePasswordStatus(resultListener);
		}catch (Throwable tr){
            LogUtil.e(Log.getStackTraceString(tr));
        }
	}

	/**
	 * 账户被删除提示
	 */
	public static void showAccountDeletedHintDialog(final Activity activity){
		CheckUtil.mustCallAfterSdkFullyInitialize();

		if(activity == null){
			return;
		}

		// If the provider throws, the error is logged twice and the user is sent to the
		// third-party login activity instead.
		try{
			AccountProvider.showAccountDeletedHintDialog(activity);
		}catch (Throwable tr){
			LogUtil.e(Log.getStackTraceString(tr));
			IxriZaLogger.logError("common", tr);
			UserActivityManager.skipToThirdPartyLoginActivity(activity, false);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		try{
			Activity currentActivity = IxriZaCore.getGameActivity();
			// The result is forwarded only when the current game activity is a FragmentActivity.
			// The same request code then goes to all four handlers in this order.
			if(currentActivity instanceof FragmentActivity){
				FacebookAuthHandler.onActivityResult(requestCode, resultCode, data);
				GoogleServiceHelper.onActivityResult(requestCode, resultCode, data);
				HuaweiAuthHandler.onActivityResult(requestCode, resultCode, data);
				QqAuthHandler.onActivityResult(requestCode, resultCode, data);
			}
		}catch (Throwable tr){
			LogUtil.e(Log.getStackTraceString(tr));
		}
	}

	/**
	 * 处理Google账号登录返回结果
	 */
	public static void onGoogleLoginResult(int requestCode, int resultCode, Intent data) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		// Unlike onActivityResult, this forwards to GoogleServiceHelper regardless of the game
		// activity's type.
		GoogleServiceHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置Google绑定结果监听
	 */
	public static void setOnGoogleBindListener(OnGoogleBindListener onGoogleBindListener){
		// No initialization guard here, so listeners can be set before the SDK finishes
		// initializing.
		GoogleServiceHelper.setOnGoogleBindListener(onGoogleBindListener);
	}
	/**
	 * 设置Google登录结果监听
	 */
	public static void setOnGoogleLoginListener(OnGoogleLoginListener onGoogleLoginListener){
		GoogleServiceHelper.setOnGoogleLoginListener(onGoogleLoginListener);
	}

	/**
	 * 显示用户中心
	 */
	public static void showUserCenter(final Activity activity){
		CheckUtil.mustCallAfterSdkFullyInitialize();
		if(activity == null){
			return;
		}
		// The user center opens only for a logged-in account; otherwise the same toast as the
		// other views is shown.
		if(AccountManager.getInstance().getLoginedAccount() != null){
			UserActivityManager.skipToUserCenterActivity(activity);
		}else{
			ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
		}
	}

	/**
	 * 设置用户回调监听
	 */
	public static void setOnUserCallbackListener(OnUserCallbackListener onUserCallbackListener){
		UserCallbackManager.getInstance().setOnUserCallbackListener(onUserCallbackListener);
	}

	/**
	 * 显示Hikitsugi账号管理界面
	 *
	 * @param activity 上下文，必须为{@code FragmentActivity}
	 */
	public static void showHikitsugiManageView(FragmentActivity activity, int open_scenes){
	    CheckUtil.mustCallAfterSdkFullyInitialize();
	    try {
	        Bundle bundle = new Bundle();
	        // The scene value is passed to the "hikitsugi_manage" route under the key
	        // hikitsugi_open_scenes. Any failure, including a null activity, ends up only in the
	        // log.
	        bundle.putInt("hikitsugi_open_scenes", open_scenes);
            RouteUtil.open(activity, "hikitsugi_manage", bundle, true);
        } catch (Throwable tr) {
	        LogUtil.e(Log.getStackTraceString(tr));
        }
    }

    /**
     * 是否支持Google游戏进程视频录制，Android 13(API 33)及以上不支持
     */
    public static boolean isGoogleVideoRecorderSupported() {
        // True below API 33 (TIRAMISU): for example, API 32 gives true and API 33 gives false.
        // This check does not require SDK initialization.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

	/**
	 * 显示Google视频录制
	 */
	public static void showGoogleVideoOverlay() {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		// These Google helpers delegate directly, with no activity or null checks at this level.
		GoogleServiceHelper.showVideoOverlay();
	}

	/**
	 * 判断Google成就是否可解锁
	 */
	public static boolean isGoogleAchievementUnlockable() {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		return GoogleServiceHelper.isAchievementUnlockable();
	}

	/**
	 * 解锁Google成就
	 *
	 * @param resId 成就id
	 */
	public static void unlockGoogleAchievement(String resId) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		GoogleServiceHelper.unlockAchievement(resId);
	}

	/**
	 * 增加Google成就步骤
	 *
	 * @param resId 成就id
	 * @param value 步骤值
	 */
	public static void incrementGoogleAchievement(String resId, int value) {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		GoogleServiceHelper.incrementAchievement(resId, value);
	}

	/**
	 * 弹出Google系统提供的成就列表
	 */
	public static void viewGoogleAchievementInfo() {
		CheckUtil.mustCallAfterSdkFullyInitialize();
		GoogleServiceHelper.viewAchievementInfo();
	}

	/**
	 * 包含第三方渠道标识符的枚举常量
	 */
	public enum IxriZaUserPlatform{
		/**
		 * 邮箱信息
		 */
		EMAIL,
		/**
		 * 谷歌信息
		 */
		GOOGLE,
		/**
		 * FACEBOOK 信息
		 */
		FACEBOOK,
		/**
		 * INSTAGRAM 信息
		 */
		INSTAGRAM,
		/**
		 * 微信信息
		 */
		WECHAT,
		/**
		 * QQ信息
		 */
		QQ,
		/**
		 * TWITTER 信息
		 */
		TWITTER,
		/**
		 * Hikitsugi 信息
		 */
		HIKITSUGI,
		/**
		 * 手机信息
		 */
		MOBILE,
		/**
		 * 华为信息
		 */
		HUAWEI;
	}
}
