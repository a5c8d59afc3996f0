package com.ixriza.sdk.user.base.util;

import android.content.Context;

import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.R;

public class CheckUtil {

    /**
     * True for a valid e-mail and a password; else a toast tells what is wrong.
     */
    public static boolean checkLogin(Context context, String email, String pwd) {
        if (!StringUtil.isEmailValid(email)) {
            ToastUtil.showToastShort(context, context.getString(R.string.sdk_email_invalid_tooltip));
            return false;
        }
        if (StringUtil.isEmpty(pwd)) {
            ToastUtil.showToastShort(context, context.getString(R.string.sdk_password_empty_tooltip));
            return false;
        }
        return true;
    }
}
