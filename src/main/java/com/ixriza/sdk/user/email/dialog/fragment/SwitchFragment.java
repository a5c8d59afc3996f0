/*
 * Lets a user switch to another email account, either by typing credentials or by picking a stored
 * user from a dropdown that may carry a saved session. Picking a user with a saved session fills
 * the password box with a placeholder and keeps the session id and token. The fields
 * passwordFilled, storedSessionActive and autoLoginAccount are shared by the dropdown handler, the
 * email text watcher and the password key listener, which keep that placeholder in step with the
 * email text. sendRequest uses session verification while the placeholder is untouched and
 * email/password login otherwise; both paths drive sendButton during the request and finish host
 * on success.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.emaillist.UserListInfo;
import com.ixriza.sdk.user.email.emaillist.UserListPopupWindow;
import com.ixriza.sdk.user.email.emaillist.UserListStore;
import com.ixriza.sdk.user.email.util.ClearButtonHelper;

import java.util.List;

public class SwitchFragment extends BaseEmailFragment implements View.OnClickListener {
    private UserListPopupWindow userListPopup;  //! 选择账号下拉框
    private TextView forgotPwdText;
    private ImageView clearButton; //! 清空密码框
    private CheckBox passwordCheckBox; //! 隐藏密码

    private ImageButton pullButton; //! 下拉账号选择框

    private EditText emailInput;
    private EditText passwordInput;

    private String sessionId;
    private String sessionToken;
    private boolean passwordFilled = false;  //! 记录是否填充过密码

    /**
     * Text put in the password box to stand for a saved session; sendRequest treats an exact match
     * as a request to use the session, so a typed password equal to it would take the session path
     * too.
     */
    private String placeholderPassword; //! 默认占位符密码
    private boolean storedSessionActive = false; //! 是否使用保存的登录会话

    /**
     * Set only by a dropdown pick with a complete saved session, and reset to null when the delete
     * key drops the session; while it is null the email watcher does nothing.
     */
    private String autoLoginAccount = null; //! 记录自动填充密码的账号，自动登陆用
    private List<UserListInfo> userList; //! 下拉账号列表
    private RelativeLayout usernameLayout;

    /**
     * 获取页面id
     */
    @Override
    protected int getContentViewId() {
         // The only assignment of the placeholder, so it stays null until this method has run.
         placeholderPassword = DecryptUtil.decrypt(getString(R.string.default_password));
        return R.layout.ixriza_user_email_swtich_account;
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView(View view) {
        usernameLayout = view.findViewById(R.id.rlUsername);
        emailInput = view.findViewById(R.id.email_ed);
        passwordInput = view.findViewById(R.id.pwd_ed);

        passwordCheckBox = view.findViewById(R.id.cb_pwd);
        passwordCheckBox.setVisibility(View.GONE);
        clearButton = view.findViewById(R.id.iv_del);
        ClearButtonHelper.bindClearButton(passwordInput,clearButton);

        forgotPwdText = view.findViewById(R.id.forgot_pwd_tv);
        pullButton = view.findViewById(R.id.ibPull);
        // setFlags replaces the paint's whole flag set, so anti-aliasing has to be included here
        // alongside the underline.
        forgotPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgotPwdText.getPaint().setAntiAlias(true);

        pullButton.setOnClickListener(this);
        forgotPwdText.setOnClickListener(this);

        // Runs before the text watcher below is registered, so clearing the email here cannot
        // change the password state.
        emailInput.setText("");

        passwordInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // One delete key press while a saved session is shown wipes the whole placeholder
                // instead of one character and forgets that email's saved session in EmailManager,
                // so the user must then type a real password.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(storedSessionActive) {
                        passwordInput.setText("");
                        storedSessionActive = false;
                        passwordFilled = false;
                        EmailManager.getInstance().removeEmailAutoLoginSession(emailInput.getText().toString());
                        autoLoginAccount = null;
                    }
                    passwordInput.requestFocus();
                }
                // Returning false lets the key event go on to default handling; the listener also
                // sees the key-up, but storedSessionActive is already false by then, so only the
                // focus request repeats.
                return false;
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Until a dropdown pick sets autoLoginAccount, edits to the email never touch the
                // password.
                if(autoLoginAccount == null){
                    return;
                }
                // Example: after picking stored user "abc" with a session, deleting its last
                // letter clears the placeholder; typing the letter back restores the placeholder
                // and reactivates the session, reusing the sessionId and sessionToken still held
                // from the pick.
                if (!emailInput.getText().toString().equals(autoLoginAccount)) {
                    if(passwordFilled) {
                        passwordInput.setText("");
                        storedSessionActive = false;
                        passwordFilled = false;
                    }
                }
                else {
                    passwordInput.setText(placeholderPassword);
                    passwordFilled = true;
                    storedSessionActive = true;
                }
            }
        });

        userList = UserListStore.getUserList();

        // Runs after the watcher is attached, but autoLoginAccount is still null, so the prefilled
        // email leaves the password empty.
        initAccountList();

    }

    /**
     * 初始化账号列表
     */
    private void initAccountList(){
        AccountInfo loginAccount = AccountManager.getInstance().getLoginedAccount();
        // The dropdown button is shown only for a non-empty stored list; the popup's dismiss
        // listener hides it again if the list is empty by then.
        if(userList != null && !userList.isEmpty()){
            pullButton.setVisibility(View.VISIBLE);
        }
        // The first stored user is prefilled only when nobody or a guest is logged in; with a real
        // account logged in the email box stays empty.
        if((loginAccount == null || loginAccount.isGuest()) && userList != null && !userList.isEmpty()){
                emailInput.setText(userList.get(0).getName());
        }
    }

    /**
     * 登陆请求网络
     */
    @Override
    protected void sendRequest() {
        final String email=emailInput.getText().toString();
        final String pwd = passwordInput.getText().toString();
        if(!CheckUtil.checkLogin(getContext(), email, pwd ))
            return;

        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
        // Switching to the account that is already logged in is refused with a toast before either
        // login path runs.
        if(loginedAccount != null && emailInput.getText().toString().equals(loginedAccount.getName())){
            ToastUtil.showToastLong(getActivity(), R.string.sdk_email_is_logged_in_tooltip);
            return;
        }

        // The session path needs both a pick that filled the placeholder and a box still holding
        // exactly that text; appending one character to the placeholder makes the texts differ and
        // sends the typed text as a real password.
        if(!passwordFilled ||  !placeholderPassword.equals(passwordInput.getText().toString())){
            //! 账号密码方式登陆
            AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
            storedSessionActive = false;
            EmailManager.getInstance().loginWithEmail(getActivity(), email, pwd, new UserApiActionCallback(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    host.finish();
                }

                // onStart and onComplete bracket the request, starting and stopping sendButton.
                @Override
                public void onComplete() {
                    super.onComplete();
                    sendButton.stop();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    sendButton.start();
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    // A failed login clears the password so the next attempt starts from an empty
                    // box.
                    passwordInput.setText("");
                }
            });
            return;
        }
        //! 使用SessionID登陆
        LoginManager.getInstance().verifySessionId(getActivity(), emailInput.getText().toString(), sessionId, sessionToken,
                true, true, new UserApiActionCallback(){
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // Only a verified session is saved back to UserListStore with its
                        // sessionId; the host is then finished and the game reloaded. The id and
                        // token come from the last dropdown pick.
                        UserListStore.saveUser(email,sessionId);
                        host.finish();
                        EmailManager.getInstance().handleReloadGame();
                    }
                    @Override
                    public void onFailed() {
                        super.onFailed();
                        // With the placeholder cleared, the next submit takes the credential path,
                        // since the text no longer equals placeholderPassword.
                        passwordInput.setText("");
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        sendButton.stop();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        sendButton.start();
                    }
                });
    }

    //! 点击下拉列表按钮或忘记密码
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPull) {
            pullButton.setImageResource(R.drawable.omt_sdk_uc_email_up_arrow);
            // The popup is built once, with the userList held at the first click, and reused on
            // later clicks.
            if (userListPopup == null) {
                userListPopup = new UserListPopupWindow(getActivity(), usernameLayout, userList,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String currentName = userList.get(position).getName();
                                // Session handling runs only when the picked name differs from the
                                // current email; picking the same name just rewrites the email
                                // text.
                                if (currentName != null && !currentName.equals(emailInput.getText().toString())) {
                                    String savedSession = EmailManager.getInstance().getEmailAutoLoginSession(currentName);
                                    // Without a saved session the password box is emptied and
                                    // treated as typed input.
                                    if(TextUtils.isEmpty(savedSession)) {
                                        passwordInput.setText(null);
                                        passwordFilled = false;
                                    } else {
                                        try{
                                            // The saved value holds id and token joined by
                                            // EmailManager.SESSION_SEPARATOR; a value without it
                                            // makes index 1 throw, leaving sessionId set from
                                            // index 0 but sessionToken null, so the check below
                                            // rejects it.
                                            sessionId =  savedSession.split(EmailManager.SESSION_SEPARATOR)[0];
                                            sessionToken = savedSession.split(EmailManager.SESSION_SEPARATOR)[1];
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            sessionToken = null;
                                            //! 分割失败，sessionId、sessionToken错误，需要清除保存的缓存数据
                                            EmailManager.getInstance().removeEmailAutoLoginSession(currentName);
                                        }

                                        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(sessionToken)) {
                                            //! 这三行顺序非常重要，如果设置文本内容是也会触发输入框内容变化监听器，如果在之后设置autoLoginAccount，则可能有冲突。
                                            autoLoginAccount = currentName;       //! 用于自动登陆
                                            passwordInput.setText(placeholderPassword);
                                            passwordFilled = true;
                                            storedSessionActive = true;
                                        } else {
                                            //! SessionID等记录不完整
                                            passwordInput.setText(null);
                                            passwordFilled = false;
                                        }
                                    }
                                }
                                // Setting the email fires the text watcher; when the session
                                // branch above ran, autoLoginAccount already equals this name, so
                                // the watcher refills the placeholder and keeps the session flags
                                // on instead of clearing them.
                                emailInput.setText(userList.get(position).getName());
                                userListPopup.dismiss();
                            }
                        });
                userListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Restores the down arrow whenever the popup closes, whether after an item
                        // pick or not.
                        pullButton.setImageResource(R.drawable.omt_sdk_uc_email_down_arrow);
                        if(userList == null || userList.isEmpty()){
                            pullButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            userListPopup.showAsDropDown(usernameLayout, 0, 0);
        }else if (v.getId() == forgotPwdText.getId()) {
            // The reset dialog gets whatever email is currently typed, and this dialog's host is
            // finished right after.
            String email = emailInput.getText().toString();
            EmailManager.getInstance().showResetPwdDialog(getActivity(), email);
            host.finish();
        }
    }
}
