// Stand-in for the Adjust SDK v4's attribution listener (see Adjust.java).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
