// Stand-in for Google Play Billing (outside code, not served here): the user's billing
// configuration, here only the country code (set by BillingStandIn.setCountryCode).
package com.android.billingclient.api;

public final class BillingConfig {

    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
