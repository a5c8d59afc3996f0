/*
 * Remembers the country last picked in the area-code picker.
 */
package com.ixriza.sdk.user.base.country;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

public class CountryManager {
    private static final String PREF_NAME = "SdkCountry";
    private static final String LAST_COUNTRY_KEY = "lastSelectCountry";
    /**
     * Holds no state; the only value lives in the preferences.
     */
    private static final CountryManager INSTANCE = new CountryManager();

    public static CountryManager getInstance() {
        return INSTANCE;
    }

    public void saveLastSelectCountry(CountryMobileAreaCodeInfo country) {
        // Overwrites the previous pick with the country's Gson JSON; its null fields are left out
        // of the text, and a null country is stored as null.
        new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME).putString(LAST_COUNTRY_KEY, new Gson().toJson(country));
    }
}
