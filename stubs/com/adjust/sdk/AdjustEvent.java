// Stand-in for the Adjust SDK v4's event (see Adjust.java): a token with its revenue and parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private final Map<String, String> partnerParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    /** The token, then the revenue and the parameters that were set, e.g. "abc123 4.99 EUR partner{productid=p1}". */
    @Override
    public String toString() {
        return eventToken + (revenue == null ? "" : " " + revenue + " " + currency)
                + (partnerParameters.isEmpty() ? "" : " partner" + partnerParameters)
                + (callbackParameters.isEmpty() ? "" : " callback" + callbackParameters);
    }
}
