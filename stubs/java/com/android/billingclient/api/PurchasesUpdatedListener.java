// Stand-in for Google Play Billing (outside code, not served here): receives the end of a
// purchase flow started by BillingClient.launchBillingFlow. purchases is null when nothing was
// bought.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
