/*
 * The forgotten security password: once the user confirms, the account server resets it and sends
 * the account's verified e-mail or mobile what it takes to set a new one. The page that asked hears
 * the result through the security view model.
 */
package com.ixriza.sdk.user.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult;
import com.ixriza.sdk.user.ui.UCCommonTipDialog;
import com.ixriza.sdk.user.viewmodels.SecurityViewModel;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdServiceManager {

    /**
     * Only a confirmed dialog sends a request; cancelling sends nothing and changes no state.
     */
    public static void showResetSecurityPassword(Fragment fragment, AccountInfo accountInfo, String source) {
        FragmentActivity activity = fragment.requireActivity();
        // The view model is scoped to the activity, not the fragment, so every page in that
        // activity that observes the reset LiveData sees the result.
        SecurityViewModel viewModel = new ViewModelProvider(activity).get(SecurityViewModel.class);
        UCCommonTipDialog dialog = new UCCommonTipDialog();
        dialog.setTitle(true, R.string.sdk_modify_security_pwd_reset_link);
        dialog.setMessage(R.string.sdk_reset_security_pwd_message);
        dialog.setNegativeBtnText(R.string.sdk_cancel_button, null);
        // The map is filled when the confirm button is tapped, with the user id and source
        // captured when the dialog was built. For example, source "setting" sends {userid: <that
        // account's id>, source: "setting"}.
        dialog.setPositiveBtnText(R.string.sdk_confirm_button, view -> IxriZaHttp.execute(activity, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("userid", accountInfo.getUserId());
            map.put("source", source);
            return UserBaseApiServiceFactory.getUserBaseApiService().resetSecurityPwd(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, new SdkHttpResultObserver(true) {
            @Override
            protected void onSuccess(String respData) {
                ToastUtil.showToastShort(activity, R.string.sdk_reset_security_pwd_success_message);
                // Only success is reported to the view model. A failure leaves the LiveData
                // untouched, so its observers hear nothing of it.
                viewModel.getSecurityPwdResetLiveData().setValue(new SecurityResetPasswordResult(true));
            }
        }));
        // The dialog is shown on the fragment's activity, so it is tied to that activity rather
        // than to the fragment.
        UCCommonTipDialog.show(activity, dialog);
    }
}
