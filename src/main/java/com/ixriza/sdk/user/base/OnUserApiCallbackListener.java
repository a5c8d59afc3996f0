package com.ixriza.sdk.user.base;

/**
 * The game's listener of one account API call (a platform login or bind, a visitor login).
 */
public interface OnUserApiCallbackListener {

    void onSuccess();

    /**
     * @param errorCode one of IxriZaAccount's INVALID_PARAMS, BUSINESS_ERROR, NETWORK_ERROR
     */
    void onFailed(int errorCode, String errorMsg);
}
