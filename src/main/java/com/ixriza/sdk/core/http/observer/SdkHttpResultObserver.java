/*
 * Turns each SdkHttpResult from BaseObserver into either a decoded onSuccess call or an error
 * passed through a single dispatch point. doOnNext URL-decodes the data of a successful result and
 * hands it to onSuccess. A non-success result, or any throwable raised while decoding or inside
 * onSuccess, is wrapped in a ServerError. doOnError and doOnNext both feed failures into
 * dispatchError, which offers network and server errors to overridable hooks and calls onFailed
 * only when the hook returns false. The showToast flag, set at construction or later, decides
 * whether server messages are shown as a short toast before the hook runs.
 */
package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.StringLookup;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.NetWorkUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求结果Observer，继承自BaseObserver<SdkHttpResult>
 * 当请求成功时，根据SdkHttpResult的状态分别执行onSuccess或onFailed
 */

public abstract class SdkHttpResultObserver extends BaseObserver<SdkHttpResult> {
    /**
     * Charset name handed to URLDecoder.decode in doOnNext.
     */
    private static final String UTF8 = StringLookup.lookup("");
    /**
     * Message of the ServerError raised when decoding or onSuccess throws.
     */
    private static final String LOCAL_ERROR_MESSAGE = StringLookup.lookup("");
    /**
     * True unless a constructor or setShowToast sets it false; dispatchError reads it on every
     * server error.
     */
    private boolean showToast = true;

    /**
     * Carries the return code beside the message so dispatchError can pass both to the toast and
     * to handleServerError; it is also used for locally raised failures.
     */
    public class ServerError extends Throwable {
        String rtnCode;
        ServerError(String rtnCode, String rtnMsg){
            super(rtnMsg);
            this.rtnCode = rtnCode;
        }

        public String getRtnCode() {
            return rtnCode;
        }
    }

    /**
     * onSuccess会根据请求结果返回的data字段解码后传递过来
     * 数据异常时的日志要注意提醒，因为无法保证data字段的值都编码过的（比如空字符串）
     *
     * @param respData 请求的数据
     * @throws Exception
     */
    protected abstract void onSuccess(String respData) throws Exception;

    /**
     * 请求开始的回调
     */
    @Override
    protected void doOnStart() {
    }

    /**
     * 请求完成的回调
     */
    @Override
    protected void doOnComplete() {
    }

    /**
     * 请求出现异常
     *
     * @param error 异常信息
     */
    protected void onFailed(Throwable error) {
    }

    /**
     * 错误码处理
     *
     * @param code    错误码
     * @param message 错误信息
     * @return 是否已处理
     */
    protected boolean handleServerError(String code, String message) {
        // Returning false leaves the error unhandled, so dispatchError falls through to onFailed;
        // subclasses return true to suppress onFailed.
        return false;
    }

    /**
     * 网络不可用错误处理
     *
     * @param error 异常信息
     * @return 是否已处理
     */
    protected boolean handleNetworkUnavailableError(Throwable error) {
        // Same contract as handleServerError: true stops dispatchError from calling onFailed.
        return false;
    }

    /**
     * 处理接口通过返回状态码提示的错误消息
     *
     * @param rtnCode 错误码
     * @param rtnMsg  错误信息
     */
    protected void handleShowServerErrorToast(String rtnCode, String rtnMsg) {
        // Uses the application context, so no Activity is needed to show the message.
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), rtnMsg);
    }

    public SdkHttpResultObserver() {
        super();
    }

    /**
     * @param showToast =true:使用默认的ToastUI提示错误信息;
     *                  =false:请注意上报的错误日志
     */
    public SdkHttpResultObserver(boolean showToast) {
        super();
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * 根据错误信息进行分发处理
     *
     * @param ex 错误信息
     */
    private void dispatchError(Throwable ex) {
        // Everything runs inside a catch-all, so a throwable from a subclass hook is logged and
        // not rethrown into the observable chain.
        try {
            if (ex == null) {
                onFailed(null);
                return;
            }
            boolean handled = false;
            // Network exceptions are checked first and never trigger the toast; any other
            // throwable that is not a ServerError goes straight to onFailed because handled stays
            // false.
            if (NetWorkUtil.isNetworkException(ex)) {
                handled = handleNetworkUnavailableError(ex);
            }else if (ex instanceof ServerError) {
                ServerError error = (ServerError) ex;
                // The toast needs both code and message to be non-empty, and it is shown whether
                // or not handleServerError later reports the error as handled.
                if (showToast && !TextUtils.isEmpty(error.rtnCode) && !TextUtils.isEmpty(error.getMessage())) {
                    handleShowServerErrorToast(error.rtnCode, error.getMessage());
                }
                handled = handleServerError(error.rtnCode, error.getMessage());
            }
            if (!handled) {
                onFailed(ex);
            }
        } catch (Throwable ex2) {
            IxriZaLogger.logError(StringLookup.lookup(""), ex2);
        }
    }

    @Override
    protected void doOnError(Throwable ex) {
        try {
            // IOException instances skip the remote info log but are still printed locally and
            // dispatched.
            if (ex != null && !(ex instanceof IOException)) {
                Map<String, String> logParams = new HashMap<String, String>();
                logParams.put(StringLookup.lookup(""), StringLookup.lookup(""));
                logParams.put(StringLookup.lookup(""), Log.getStackTraceString(ex));
                IxriZaLogger.logInfo(StringLookup.lookup(""), StringLookup.lookup(""), logParams);
            }
        } catch (Throwable ex2) {
            LogUtil.e(Log.getStackTraceString(ex2));
        }
        if (ex != null) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        // Dispatch comes first, so onFailed has run before doOnComplete on this error path;
        // exceptions from doOnComplete are only logged.
        dispatchError(ex);
        try {
            doOnComplete();
        } catch (Throwable ex2) {
            LogUtil.e(Log.getStackTraceString(ex2));
        }

    }

    @Override
    protected void doOnNext(SdkHttpResult result) {
        // A null rspData becomes "" and an empty string skips decoding, so onSuccess gets ""
        // instead of null; for example "a%3Db" is decoded to "a=b".
        if (result.isSuccess()) {
            try {
                String data = result.getRspData() == null ? "" : String.valueOf(result.getRspData());
                String realData = TextUtils.isEmpty(data) ? "" : URLDecoder.decode(data, UTF8);
                onSuccess(realData);
            } catch (Throwable ex) {
                try {
                    Map<String, String> logParams = new HashMap<String, String>();
                    logParams.put(StringLookup.lookup(""), StringLookup.lookup(""));
                    logParams.put(StringLookup.lookup(""), result.toString());
                    logParams.put(StringLookup.lookup(""), Log.getStackTraceString(ex));
                    IxriZaLogger.logInfo(StringLookup.lookup(""), StringLookup.lookup(""), logParams);
                } catch (Throwable ex2) {
                    LogUtil.e(Log.getStackTraceString(ex2));
                }
                dispatchError(new ServerError(StringLookup.lookup(""), LOCAL_ERROR_MESSAGE));
            }
        } else {
            try {
                Map<String, String> logParams = new HashMap<String, String>();
                logParams.put(StringLookup.lookup(""), StringLookup.lookup(""));
                logParams.put(StringLookup.lookup(""), result.toString());
                IxriZaLogger.logInfo(StringLookup.lookup(""), StringLookup.lookup(""), logParams);
            } catch (Throwable ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
            // Code and message are passed through unchanged, so an empty code or message skips the
            // toast in dispatchError.
            dispatchError(new ServerError(result.getRtnCode(), result.getRtnMsg()));
        }
    }

}
