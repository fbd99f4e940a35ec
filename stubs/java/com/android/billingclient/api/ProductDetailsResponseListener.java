// Stand-in for Google Play Billing (outside code, not served here): receives the answer of
// BillingClient.queryProductDetailsAsync (never a null list).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
