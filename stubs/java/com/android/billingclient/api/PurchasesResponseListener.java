// Stand-in for Google Play Billing (outside code, not served here): receives the owned purchases
// answered by BillingClient.queryPurchasesAsync (never a null list).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
