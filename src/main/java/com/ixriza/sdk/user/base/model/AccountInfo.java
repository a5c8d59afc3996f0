/*
 * An account of the SDK's account server, as the server sends it and AccountManager stores it. A
 * linked provider is a non-empty name field; an account with none linked is a guest.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class AccountInfo {
    @SerializedName("userid")
    private String userId;
    @SerializedName("sessionid")
    private String sessionId;
    /** The linked email. */
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("fbname")
    private String facebookName;
    @SerializedName("googlename")
    private String googleName;
    @SerializedName("instagramname")
    private String instagramName;
    @SerializedName("qqname")
    private String qqName;
    @SerializedName("wechatname")
    private String wechatName;
    @SerializedName("twittername")
    private String twitterName;
    @SerializedName("huaweiname")
    private String huaWeiName;
    /** The game channel's account, for a channel login. */
    @SerializedName("channelname")
    private String channelName;
    @SerializedName("emailverified")
    private boolean emailVerified;
    @SerializedName("mobileverified")
    private boolean mobileVerified;
    /** The security password is offered to this account. */
    @SerializedName("securitypwdenable")
    private boolean securityPwdEnable;
    /** The user has set the security password and it is on. */
    @SerializedName("securitypwdswitch")
    private boolean securityPwdSwitch;
    @SerializedName("showredhot")
    private boolean showRedHot;

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getGoogleName() {
        return googleName;
    }

    public String getInstagramName() {
        return instagramName;
    }

    public String getQqName() {
        return qqName;
    }

    public String getWechatName() {
        return wechatName;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public String getHuaWeiName() {
        return huaWeiName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public boolean isSecurityPwdEnable() {
        return securityPwdEnable;
    }

    public boolean isSecurityPwdSwitch() {
        return securityPwdSwitch;
    }

    public void setSecurityPwdSwitch(boolean securityPwdSwitch) {
        this.securityPwdSwitch = securityPwdSwitch;
    }

    public boolean isShowRedHot() {
        return showRedHot;
    }

    public boolean hasBoundEmail() {
        return !TextUtils.isEmpty(name);
    }

    public boolean hasBoundMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    public boolean hasBoundToChannel() {
        return !TextUtils.isEmpty(channelName);
    }

    /**
     * Linked to a third party: Facebook, Google, Instagram, QQ, WeChat, Twitter or Huawei.
     */
    public boolean hasBoundOtherThirdParty() {
        for (String linked : new String[]{facebookName, googleName, instagramName, qqName, wechatName, twitterName, huaWeiName}) {
            if (!TextUtils.isEmpty(linked)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A formal account: something is linked to it.
     */
    public boolean isNormalUser() {
        return hasBoundEmail() || hasBoundMobile() || hasBoundToChannel() || hasBoundOtherThirdParty();
    }

    public boolean isGuest() {
        return !isNormalUser();
    }

    /**
     * The account's fields under the server's keys.
     */
    public static Map<String, Object> parseAccountInfoToMap(AccountInfo accountInfo) throws JsonParseException {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(accountInfo), new TypeToken<Map<String, Object>>() {}.getType());
    }
}
