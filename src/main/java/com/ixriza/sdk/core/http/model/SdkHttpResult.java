package com.ixriza.sdk.core.http.model;

/**
 * The SDK server's reply: a return code and message, and the data, URL-encoded, when there is any.
 */
public class SdkHttpResult {
    public static final String SUCCESS_CODE = "0";

    private String rtnCode;
    private String rtnMsg;
    private Object rspData;

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(rtnCode);
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public Object getRspData() {
        return rspData;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{rtnCode='" + rtnCode + "', rtnMsg='" + rtnMsg + "', rspData=" + rspData + "}";
    }
}
