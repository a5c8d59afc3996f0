/*
 * Tells the remote logger the SDK facts that go into every log body.
 */
package com.ixriza.sdk.core.util;

import com.ixriza.sdk.core.IxriZaCore;

public class LogSDKInfoProvider {

    public String getAppId() {
        return IxriZaCore.getGameAppId();
    }
}
