// Stand-in for the Adjust SDK v4 (com.adjust.sdk, an ad attribution service), which no registry serves
// here: only the members that the SDK calls. It sends nothing anywhere. It keeps the config it was started
// with (attributions reach the app through that config's listener) and logs each call, event, referrer and
// push token it gets, keeping them in `calls` for runs and tests to read.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    /** The config of the last onCreate, null before. */
    public static volatile AdjustConfig config;
    /** The calls received, in order, each as "name(arguments)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        log("onCreate(" + adjustConfig + ")");
    }

    public static void onResume() {
        log("onResume()");
    }

    public static void onPause() {
        log("onPause()");
    }

    public static void trackEvent(AdjustEvent event) {
        log("trackEvent(" + event + ")");
    }

    public static void setPushToken(String token, Context context) {
        log("setPushToken(" + token + ")");
    }

    public static void log(String call) {
        Log.i("Adjust", call);
        calls.add(call);
    }
}
