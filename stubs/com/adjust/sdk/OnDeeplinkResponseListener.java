// Stand-in for the Adjust SDK v4's deferred deep link listener (see Adjust.java).
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
