package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The account server's calls; each takes a signed body of SdkRequestBodyFactory.createRequestBodyForUC.
 */
public interface UserBaseApiService {

    /** An identity (identifytype and its token) linked to the session's account; answers the account. */
    @POST("user/bind")
    Observable<SdkHttpResult> bind(@Body RequestBody body);

    /** A new account for an identity; answers the account. */
    @POST("user/register")
    Observable<SdkHttpResult> register(@Body RequestBody body);

    /** The account of an identity; answers the account. */
    @POST("user/login")
    Observable<SdkHttpResult> login(@Body RequestBody body);

    /** The account of a game channel's login data; answers the account. */
    @POST("user/channelLogin")
    Observable<SdkHttpResult> channelLogin(@Body RequestBody body);

    /** Whether the session is still the account's; answers no data. */
    @POST("user/verifySession")
    Observable<SdkHttpResult> verifySession(@Body RequestBody body);

    /** The account's info as the server holds it now. */
    @POST("user/getUserInfo")
    Observable<SdkHttpResult> getUserInfo(@Body RequestBody body);

    /** Whether the password is the account's security password; answers no data. */
    @POST("securityPwd/verify")
    Observable<SdkHttpResult> verifySecurityPwd(@Body RequestBody body);

    /** Sets the account's security password and turns it on; answers no data. */
    @POST("securityPwd/set")
    Observable<SdkHttpResult> setSecurityPwd(@Body RequestBody body);

    /** Changes the account's security password (oldpassword, password, repassword); answers no data. */
    @POST("securityPwd/modify")
    Observable<SdkHttpResult> modifySecurityPwd(@Body RequestBody body);

    /** Resets the forgotten security password through the account's verified e-mail or mobile; answers no data. */
    @POST("securityPwd/reset")
    Observable<SdkHttpResult> resetSecurityPwd(@Body RequestBody body);

    /** Sends the e-mail account's password reset to its address; answers no data. */
    @POST("user/resetPassword")
    Observable<SdkHttpResult> resetPassword(@Body RequestBody body);

    /** Whether the account's security password is offered and on. */
    @POST("securityPwd/status")
    Observable<SdkHttpResult> getSecurityPwdStatus(@Body RequestBody body);

    /** How a user can be verified (email, mobile). */
    @POST("user/verifyType")
    Observable<SdkHttpResult> getUserVerifyType(@Body RequestBody body);

    /** Whether a user's account is deleted. */
    @POST("user/checkDeletion")
    Observable<SdkHttpResult> checkUserDeletion(@Body RequestBody body);
}
