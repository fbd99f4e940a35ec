// Stand-in for Google Play Billing (outside code, not served here): told when the connection
// started by BillingClient.startConnection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
