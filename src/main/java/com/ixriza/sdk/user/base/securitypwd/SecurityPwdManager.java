/*
 * The security password of the logged-in account: whether it is offered and on, its verify and
 * set dialogs, and the game's safe-password API. A verified password is the token that a bind
 * sends while the password is on.
 */
package com.ixriza.sdk.user.base.securitypwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.account.OnSafePassAPIResultListener;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.service.event.SecurityPwdSwitchEvent;
import com.ixriza.sdk.service.event.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Every check reads the logged-in account from AccountManager at call time, so answers follow
 * account switches and syncs; only the verified token is held here.
 */
public class SecurityPwdManager {
    private static SecurityPwdManager instance;
    /**
     * Volatile so a token written in a reply callback is seen on other threads; only a successful
     * verify sets it, replacing the last one.
     */
    private volatile String securityPwdToken;

    /**
     * Lazily creates the one instance; synchronized so two first calls on different threads don't
     * build two.
     */
    public static synchronized SecurityPwdManager getInstance() {
        if (instance == null) {
            instance = new SecurityPwdManager();
        }
        return instance;
    }

    /**
     * The security password is offered to the logged-in account.
     */
    public boolean isSecurityPwdEnable() {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        // False with no logged-in account.
        return account != null && account.isSecurityPwdEnable();
    }

    /**
     * The logged-in account's security password is on.
     */
    public boolean isSecurityPwdSwitchChecked() {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        return account != null && account.isSecurityPwdSwitch();
    }

    /**
     * Offered and on: binds must be verified first.
     */
    public boolean isUserEnableSecurityPwd() {
        // Both flags are needed: an account offered the password that never set it (enable true,
        // switch false) gives false.
        return isSecurityPwdEnable() && isSecurityPwdSwitchChecked();
    }

    /**
     * The password last verified in the verify dialog, null before.
     */
    public String getSecurityPwdToken() {
        return securityPwdToken;
    }

    /**
     * The game's server and pay level: the game tells the SDK neither in this tree.
     */
    public String getGameServerId() {
        // Fixed values: every call gets an empty server id and level 0.
        return "";
    }

    public int getGameVipLevel() {
        return 0;
    }

    /**
     * The dialog's non-empty password is sent to the verify call; on success it becomes the token
     * before the event is posted, so a listener reading getSecurityPwdToken sees it. A failed
     * verify leaves the old token.
     */
    public void showVerifySecurityPwdDialog(final Activity activity) {
        showPasswordDialog(activity, R.string.sdk_security_pwd_verify_title, password ->
                IxriZaHttp.execute(activity, () -> request(password, false), new SimpleSdkHttpResultObserver(true) {
                    @Override
                    protected void onSuccess(String respData) {
                        securityPwdToken = password;
                        EventBus.getDefault().post(new VerifySecurityPwdSuccessEvent());
                    }
                }));
    }

    /**
     * Setting the password does not fill the token; only showVerifySecurityPwdDialog does.
     */
    public void showSetSecurityPwdDialog(final Activity activity) {
        showPasswordDialog(activity, R.string.sdk_security_pwd_set_title, password ->
                IxriZaHttp.execute(activity, () -> request(password, true), new SimpleSdkHttpResultObserver(true) {
                    @Override
                    protected void onSuccess(String respData) {
                        // Mirrors the server's new state locally so isUserEnableSecurityPwd turns
                        // true without a fresh sync; the switch is set before saving so the stored
                        // copy carries it. With no logged-in account only the event is posted.
                        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
                        if (account != null) {
                            account.setSecurityPwdSwitch(true);
                            AccountManager.getInstance().saveLoginedAccount(account);
                        }
                        EventBus.getDefault().post(new SecurityPwdSwitchEvent());
                    }
                }));
    }

    /**
     * Asks the server whether the password is the logged-in account's security password.
     */
    public void checkSafePassword(final String password, final OnSafePassAPIResultListener listener) {
        // Unlike the dialogs it takes no activity and never stores the token; the outcome only
        // reaches the listener through SafePassObserver.
        IxriZaHttp.execute(() -> request(password, false), new SafePassObserver(listener));
    }

    /**
     * Asks the server whether the logged-in account's security password is offered and on.
     */
    public void getSafePasswordStatus(final OnSafePassAPIResultListener listener) {
        // The body has no fields of its own beyond what createRequestBodyForUC adds.
        IxriZaHttp.execute(() -> UserBaseApiServiceFactory.getUserBaseApiService()
                .getSecurityPwdStatus(SdkRequestBodyFactory.createRequestBodyForUC(new HashMap<>())), new SafePassObserver(listener));
    }

    /**
     * Both calls send the same body, {"password": password}; set picks the set endpoint, else
     * verify.
     */
    private static Observable<SdkHttpResult> request(String password, boolean set) {
        Map<String, Object> map = new HashMap<>();
        map.put("password", password);
        return set ? UserBaseApiServiceFactory.getUserBaseApiService().setSecurityPwd(SdkRequestBodyFactory.createRequestBodyForUC(map))
                : UserBaseApiServiceFactory.getUserBaseApiService().verifySecurityPwd(SdkRequestBodyFactory.createRequestBodyForUC(map));
    }

    private interface PasswordAction {
        void onPassword(String password);
    }

    /**
     * The password reaches action only on OK with non-empty text; OK with an empty field and
     * Cancel just close the dialog.
     */
    private static void showPasswordDialog(Activity activity, int titleRes, final PasswordAction action) {
        final EditText input = new EditText(activity);
        // Text input with the password variation, so the characters are masked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(R.string.sdk_security_pwd_hint);
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String password = input.getText().toString();
                    if (!TextUtils.isEmpty(password)) {
                        action.onPassword(password);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Tells the game's listener a safe-password reply: its data on success, its error code on a failure.
     */
    private static class SafePassObserver extends SdkHttpResultObserver {
        private final OnSafePassAPIResultListener listener;

        SafePassObserver(OnSafePassAPIResultListener listener) {
            super(false);
            this.listener = listener;
        }

        @Override
        protected void onSuccess(String respData) {
            // Calls that answer no data give an empty reply; it becomes an empty map, so the
            // listener gets a map, not null, in that case.
            Map<String, Object> data = TextUtils.isEmpty(respData) ? new HashMap<>()
                    : new Gson().fromJson(respData, new TypeToken<Map<String, Object>>() {}.getType());
            listener.OnSafePassAPIResult(true, data);
        }

        @Override
        protected void onFailed(Throwable error) {
            Map<String, Object> data = new HashMap<>();
            // A server error passes its return code; any other throwable reports the fixed code
            // NETWORK_ERROR.
            data.put("errorCode", error instanceof ServerError ? ((ServerError) error).getRtnCode() : "NETWORK_ERROR");
            listener.OnSafePassAPIResult(false, data);
        }
    }
}
