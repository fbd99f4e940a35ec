// Stand-in for Google Play Billing (outside code, not served here): receives the answer of
// BillingClient.getBillingConfigAsync (config is null when the call failed).
package com.android.billingclient.api;

public interface BillingConfigResponseListener {

    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
