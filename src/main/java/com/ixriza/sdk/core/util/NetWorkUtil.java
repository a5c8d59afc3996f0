package com.ixriza.sdk.core.util;

import java.io.IOException;

public class NetWorkUtil {

    /**
     * True when the request failed on the network: no connection, a time-out or a broken exchange.
     */
    public static boolean isNetworkException(Throwable throwable) {
        return throwable instanceof IOException;
    }
}
