// Stand-in for the Adjust SDK v4's attribution (see Adjust.java): the device's Adjust id.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
}
