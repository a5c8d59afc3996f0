/*
 * Lets the user pick Huawei, Facebook, Google, email, WeChat or QQ to log in, register or bind an
 * account, as set by the int extra select_account_type_key. onCreateActivity registers the account
 * listener and EventBus, then runs initViews, setupViews, bindClickListeners and setupTags in that
 * order. Clicks reach onClick through a shared proxy. In bind mode with a security password on,
 * the view id is parked while a verification dialog shows, and the success event replays it. In
 * bind mode, providers that are already linked show their names and are disabled.
 */
package com.ixriza.sdk.entry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.util.NetWorkUtil;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.helper.EmailLoginHelper;
import com.ixriza.sdk.entry.helper.FacebookLoginHelper;
import com.ixriza.sdk.entry.helper.GoogleLoginHelper;
import com.ixriza.sdk.entry.helper.HuaweiLoginHelper;
import com.ixriza.sdk.entry.helper.QqLoginHelper;
import com.ixriza.sdk.entry.helper.WechatLoginHelper;
import com.ixriza.sdk.entry.util.ViewUtil;
import com.ixriza.sdk.service.event.SecurityPwdSwitchEvent;
import com.ixriza.sdk.service.event.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectAccountTypeActivity extends BaseUserActivity implements View.OnClickListener, AccountManager.OnAccountInfoChangedListener {

    /**
     * These are the values of select_account_type_key. Any other value reaches the register branch
     * in the select methods and in setupViews, but initViews leaves the default labels.
     */
    public static final int ACCOUNT_TYPE_LOGIN = 1;
    public static final int ACCOUNT_TYPE_REGISTER = 2;
    public static final int ACCOUNT_TYPE_BIND = 3;

    /**
     * One dialog helper is shared by actionCallback and the guest sync in setupViews, so either
     * flow shows and dismisses the same dialog.
     */
    final SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();
    /**
     * Given to every provider helper except the email ones, which take no callback, so the email
     * flow shows no progress dialog here.
     */
    final UserApiActionCallback actionCallback = new UserApiActionCallback() {
        @Override
        public void onStart() {
            super.onStart();
            progressDialogHelper.show(SelectAccountTypeActivity.this);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            progressDialogHelper.dismiss();
        }
    };
    private TextView googleTv;
    private TextView emailTv;
    private LinearLayout facebookBt;
    private LinearLayout googleBt;
    private LinearLayout emailBt;
    private LinearLayout huaweiBt;
    private TextView huaweiTv;
    private TextView facebookTv;

    private TextView hintTv;
    private TextView securityPwdHintTv;

    private LinearLayout wechatBt;
    private LinearLayout qqBt;
    private TextView wechatTv;
    private TextView qqTv;

    private int accountType = ACCOUNT_TYPE_LOGIN;
    private boolean securityCheckPending = false;
    /**
     * Set in onClick while verification is pending and reset to -1 after onViewClicked dispatches,
     * so a success event with nothing pending does nothing.
     */
    private int pendingViewId = -1; // 待处理的点击事件
    /**
     * All provider buttons share this one proxy, built around this activity's onClick.
     */
    private View.OnClickListener clickListener = new ViewUtil.ClickProxy(this);

    // 处理了安全校验之后, 显示弹窗, 用户进行了安全校验, 正确之后, 回调 onVerifySecurityPwdSuccess
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityPwdSwitchStatusChanged(SecurityPwdSwitchEvent switchEvent) {
        // MAIN thread mode delivers the event on the UI thread, so the hint view can be updated
        // directly.
        updateSecurityPwdHint();
    }

    /**
     * Replays the click parked by onClick once the security password is verified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifySecurityPwdSuccess(VerifySecurityPwdSuccessEvent successEvent) {
        // -1 marks that no click is waiting, so a success only acts after a parked click.
        if (pendingViewId != -1) {
            onViewClicked(pendingViewId);
        }
    }

    private void onViewClicked(int viewId) {
        // When offline this returns before pendingViewId is reset, so a later verification success
        // retries the same click.
        if (!NetWorkUtil.isConnected()) {
            ToastUtil.showToastShort(getApplicationContext(), getString(R.string.sdk_hint_no_signal));
            return;
        }
        // Ids are matched against the button fields; an id that matches none still clears the
        // pending click.
        if (viewId == facebookBt.getId()) {
            selectFacebook();
        } else if (viewId == emailBt.getId()) {
            selectEmail();
        } else if (viewId == googleBt.getId()) {
            selectGoogle();
        } else if (viewId == wechatBt.getId()) {
            selectWechat();
        } else if (viewId == qqBt.getId()) {
            selectQq();
        } else if (viewId == huaweiBt.getId()) {
            selectHuawei();
        }

        pendingViewId = -1;
    }

    /**
     * Huawei and Google bind with a true flag, while Facebook, WeChat and QQ bind with the current
     * user id from AccountManager.
     */
    private void selectHuawei() {
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            HuaweiLoginHelper.login(this, actionCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            HuaweiLoginHelper.bind(this, true, actionCallback);
        } else {
            HuaweiLoginHelper.register(this, actionCallback);
        }
    }

    private void selectFacebook() {
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            FacebookLoginHelper.login(this, actionCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            FacebookLoginHelper.bind(this, AccountManager.getInstance().getUserId(), actionCallback);
        } else {
            FacebookLoginHelper.register(this, actionCallback);
        }
    }

    /**
     * The email helpers take only the activity, unlike the other providers.
     */
    private void selectEmail() {
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            EmailLoginHelper.login(this);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            EmailLoginHelper.bind(this);
        } else {
            EmailLoginHelper.register(this);
        }
    }

    private void selectGoogle() {
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            GoogleLoginHelper.login(this, actionCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            GoogleLoginHelper.bind(this, true, actionCallback);
        } else {
            GoogleLoginHelper.register(this, actionCallback);
        }
    }

    private void selectWechat() {
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            WechatLoginHelper.login(this, actionCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            WechatLoginHelper.bind(this, AccountManager.getInstance().getUserId(), actionCallback);
        } else {
            WechatLoginHelper.register(this, actionCallback);
        }
    }

    private void selectQq() {
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            QqLoginHelper.login(this, actionCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            QqLoginHelper.bind(this, AccountManager.getInstance().getUserId(), actionCallback);
        } else {
            QqLoginHelper.register(this, actionCallback);
        }
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // Verification is asked for only in bind mode and only when the user has turned the
        // security password on; login and register dispatch at once.
        if (accountType == ACCOUNT_TYPE_BIND && SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
            pendingViewId = vid;
            SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
        } else {
            onViewClicked(vid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three helpers; WeChat, QQ and email receive none from here.
        FacebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        HuaweiLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener and EventBus registration made in onCreateActivity and releases the
        // Google and Facebook helpers.
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        GoogleLoginHelper.release();
        FacebookLoginHelper.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_choose_account_type;
    }

    @Override
    protected boolean needImmersiveMode() {
        // The title shows in the action bar, which the system hides along with a hidden status bar.
        return false;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: setupViews, bindClickListeners and setupTags all read the view fields and
        // accountType that initViews fills.
        initViews();
        setupViews();
        bindClickListeners();
        setupTags();
    }

    public void initViews() {
        huaweiBt = findViewById(R.id.select_huawei_bt);
        facebookBt = findViewById(R.id.select_facebook_bt);
        emailBt = findViewById(R.id.select_email_bt);
        googleBt = findViewById(R.id.select_google_bt);
        huaweiTv = findViewById(R.id.huawei_tv);
        googleTv = findViewById(R.id.google_tv);
        emailTv = findViewById(R.id.email_tv);
        facebookTv = findViewById(R.id.facebook_tv);
        hintTv = findViewById(R.id.hint_tv);
        securityPwdHintTv = findViewById(R.id.security_pwd_hint_tv);

        wechatBt = findViewById(R.id.select_wechat_bt);
        wechatTv = findViewById(R.id.wechat_tv);
        qqBt = findViewById(R.id.select_qq_bt);
        qqTv = findViewById(R.id.qq_tv);

        Intent intent = getIntent();
        // A missing extra means login mode.
        accountType = intent.getIntExtra(UserActivityManager.SELECT_ACCOUNT_TYPE_KEY, ACCOUNT_TYPE_LOGIN);
        // Button labels follow the mode; Huawei keeps its layout label in every mode.
        switch (accountType) {
            case ACCOUNT_TYPE_REGISTER:
                googleTv.setText(R.string.sdk_uc_reg_btn_gg);
                emailTv.setText(R.string.sdk_uc_reg_btn_email);
                facebookTv.setText(R.string.sdk_uc_reg_btn_fb);
                wechatTv.setText(R.string.sdk_uc_reg_btn_wx);
                qqTv.setText(R.string.sdk_uc_reg_btn_qq);
                break;
            case ACCOUNT_TYPE_LOGIN:
                googleTv.setText(R.string.sdk_uc_login_btn_gg);
                emailTv.setText(R.string.sdk_uc_login_btn_email);
                facebookTv.setText(R.string.sdk_uc_login_btn_fb);
                wechatTv.setText(R.string.sdk_uc_login_btn_wx);
                qqTv.setText(R.string.sdk_uc_login_btn_qq);
                break;
            case ACCOUNT_TYPE_BIND:
                googleTv.setText(R.string.sdk_uc_bind_btn_gg);
                emailTv.setText(R.string.sdk_uc_bind_btn_email);
                facebookTv.setText(R.string.sdk_uc_bind_btn_fb);
                wechatTv.setText(R.string.sdk_uc_bind_btn_wx);
                qqTv.setText(R.string.sdk_uc_bind_btn_qq);
                break;
            default:
                break;
        }
    }

    private void setupViews() {
        // Huawei is not forced visible here; setupTags then passes all six buttons to
        // ViewUtil.toggleViewsVisibilityByUcLoginType.
        facebookBt.setVisibility(View.VISIBLE);
        googleBt.setVisibility(View.VISIBLE);
        emailBt.setVisibility(View.VISIBLE);
        wechatBt.setVisibility(View.VISIBLE);
        qqBt.setVisibility(View.VISIBLE);

        if (accountType == ACCOUNT_TYPE_LOGIN) {
            setTitle(getString(R.string.sdk_switch_account_button));
            hintTv.setText(R.string.sdk_switch_account_for_android_tooltip);
            // The Facebook label is set again here, matching what initViews chose for the same
            // mode.
            facebookTv.setText(R.string.sdk_uc_login_btn_fb);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            setTitle(getString(R.string.sdk_bind_account_view_title));
            hintTv.setText(R.string.sdk_bind_account_for_android_tooltip);
            facebookTv.setText(R.string.sdk_uc_bind_btn_fb);
            final AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
            // A guest account is synced first, and names and the hint are refreshed here only when
            // the sync fails; other accounts are refreshed immediately.
            if (accountInfo != null && accountInfo.isGuest()) {
                // The sync callback shows the shared dialog on start and dismisses it on complete,
                // like actionCallback.
                IxriZaAccount.sync(accountInfo.getUserId(), new UserApiActionCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialogHelper.show(SelectAccountTypeActivity.this);
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        updateAccountNames(accountInfo);
                        updateSecurityPwdHint();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        progressDialogHelper.dismiss();
                    }
                });
            } else {
                updateAccountNames(accountInfo);
                updateSecurityPwdHint();
            }
        } else {
            // Any mode other than login or bind gets the new-game title and hint.
            setTitle(getString(R.string.sdk_start_a_new_game_view_title));
            hintTv.setText(R.string.sdk_start_a_new_game_for_android_tooltip);
            facebookTv.setText(R.string.sdk_uc_reg_btn_fb);
        }
    }

    public void bindClickListeners() {

        // Huawei gets the listener too, even though setupViews does not force it visible.
        huaweiBt.setOnClickListener(clickListener);
        emailBt.setOnClickListener(clickListener);
        facebookBt.setOnClickListener(clickListener);
        googleBt.setOnClickListener(clickListener);

        wechatBt.setOnClickListener(clickListener);
        qqBt.setOnClickListener(clickListener);
    }

    private void setupTags() {
        // Each button carries a provider key as its tag.
        huaweiBt.setTag("huawei");
        facebookBt.setTag("facebook");
        googleBt.setTag("google");
        emailBt.setTag("email");

        wechatBt.setTag("wechat");
        qqBt.setTag("qq");

        ViewUtil.toggleViewsVisibilityByUcLoginType(huaweiBt, facebookBt, googleBt, emailBt, wechatBt, qqBt);
    }

    /**
     * For each provider with a non-empty linked name, shows that name on the button and disables
     * it at 60% opacity. A null info changes nothing, and no shown path re-enables a button.
     */
    private void updateAccountNames(AccountInfo accountInfo) {
        if (accountInfo != null) {
            if (!TextUtils.isEmpty(accountInfo.getHuaWeiName())) {
                huaweiTv.setText(accountInfo.getHuaWeiName());
                huaweiBt.setEnabled(false);
                huaweiBt.setAlpha(0.6f);
            }

            if (!TextUtils.isEmpty(accountInfo.getFacebookName())) {
                facebookTv.setText(accountInfo.getFacebookName());
                facebookBt.setEnabled(false);
                facebookBt.setAlpha(0.6f);
            }

            // Email uses the account's plain name rather than a provider-specific one.
            if (!TextUtils.isEmpty(accountInfo.getName())) {
                emailTv.setText(accountInfo.getName());
                emailBt.setEnabled(false);
                emailBt.setAlpha(0.6f);
            }

            if (!TextUtils.isEmpty(accountInfo.getGoogleName())) {
                googleTv.setText(accountInfo.getGoogleName());
                googleBt.setEnabled(false);
                googleBt.setAlpha(0.6f);
            }

            if (!TextUtils.isEmpty(accountInfo.getWechatName())) {
                wechatTv.setText(accountInfo.getWechatName());
                wechatBt.setEnabled(false);
                wechatBt.setAlpha(0.6f);
            }

            if (!TextUtils.isEmpty(accountInfo.getQqName())) {
                qqTv.setText(accountInfo.getQqName());
                qqBt.setEnabled(false);
                qqBt.setAlpha(0.6f);
            }
        }
    }

    private void updateSecurityPwdHint() {
        // The hint shows only when the feature is enabled and its switch is still off; either
        // other case hides it.
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                securityPwdHintTv.setVisibility(View.GONE);
            } else {
                securityPwdHintTv.setVisibility(View.VISIBLE);
                securityPwdHintTv.setText(buildSecurityPwdTooltip());
                // A transparent highlight hides the tint TextView draws while the link is pressed,
                // and LinkMovementMethod is needed for the ClickableSpan to receive taps.
                securityPwdHintTv.setHighlightColor(getResources().getColor(R.color.omt_sdk_core_transparent));
                securityPwdHintTv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            securityPwdHintTv.setVisibility(View.GONE);
        }
    }

    private SpannableString buildSecurityPwdTooltip() {
        // Tip and keyword come from separate string resources, so a translation must keep the
        // keyword inside the tip for the link to appear.
        String tipStr = getString(R.string.sdk_bind_account_for_security_pwd_tooltip);
        final SpannableString ss = new SpannableString(tipStr);

        final String keyword = getString(R.string.sdk_bind_account_for_security_pwd_tooltip_keyword);
        // If the keyword is not in the tip, the text is returned with no link. Example: tip "Set a
        // code now" and keyword "code" give start 6 and stop 10.
        int start = tipStr.indexOf(keyword);
        if (start == -1) return ss;

        int stop = start + keyword.length();

        // All three spans cover the same start-to-stop range: underline, click and colour.
        ss.setSpan(new UnderlineSpan(), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 下划线

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Logs the click with source bindAccount before opening the set-password dialog.
                UserEventReportManager.getInstance().logSecurityCodeClick("bindAccount", "open");
                SecurityPwdManager.getInstance().showSetSecurityPwdDialog(SelectAccountTypeActivity.this);
            }
        }, start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // span点击处理

        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.omt_sdk_uc_guest_info_warning_content)),
                start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 改变颜色

        return ss;
    }

    /**
     * The listener is registered in every mode, so any account info change reapplies linked names
     * and disabling, not only in bind mode.
     */
    @Override
    public void onAccountInfoChanged(AccountInfo info) {
        updateAccountNames(info);
    }
}
