/*
 * Which logins the SDK offers: e-mail (its module is in the build), mobile (no mobile pages are in
 * the build) and the third parties whose user instances are registered.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.LoginTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class LoginTypeMananger {

    public static List<LoginTypeInfo> getIntegratedThirdParties() {
        List<LoginTypeInfo> thirdParties = new ArrayList<>();
        for (AbsThirdPartyUserInstance instance : UserInstanceManager.getInstance().getUserInstances()) {
            thirdParties.add(new LoginTypeInfo(instance.getName()));
        }
        return thirdParties;
    }

    public static boolean hasThirdPartyIntegrated() {
        return !UserInstanceManager.getInstance().getUserInstances().isEmpty();
    }

    public static boolean hasEmailIntegrated() {
        return true;
    }

    public static boolean hasMobileIntegrated() {
        return false;
    }

    /**
     * E-mail or mobile, the SDK's own accounts.
     */
    public static boolean hasPassportIntegrated() {
        return hasEmailIntegrated() || hasMobileIntegrated();
    }
}
