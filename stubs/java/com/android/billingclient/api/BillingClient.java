// Stand-in for Google Play Billing (outside code, not served here): the client of the device's
// Play store, whose shared state and test controls are in BillingStandIn. It connects (OK unless
// a test sets another answer), answers product details computed from the requested ids, keeps
// bought purchases until they are consumed, and ends every purchase flow USER_CANCELED unless a
// test sets it to pay; a paid purchase is JSON built from the flow's parameters, signed with the
// stand-in's key. Like the real client, every listener is called on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers BillingStandIn's connect response (OK by default); ready only when OK. */
    public void startConnection(final BillingClientStateListener listener) {
        int code = BillingStandIn.connectResponse();
        ready = code == BillingResponseCode.OK;
        final BillingResult result = result(code, ready ? "" : "Billing service unavailable on device.");
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        // Details are made for every requested id, priced by BillingStandIn, whereas the real
        // client leaves out ids that the app's Play listing does not define, so an unknown product
        // never goes missing from this list.
        final List<ProductDetails> detailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            detailsList.add(productDetails(product.getProductId(), product.getProductType()));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), detailsList));
    }

    /**
     * Returns OK once the flow is under way; its end reaches the PurchasesUpdatedListener on the
     * main looper: ITEM_ALREADY_OWNED when one of the products is owned, else USER_CANCELED
     * (purchases null) unless BillingStandIn is set to pay, else OK with the new purchase, which
     * is then owned until consumed.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen is shown; the real client opens Play's
        // purchase UI over that activity and the user's choice there decides the outcome, which
        // here BillingStandIn.pays() decides instead.
        if (!ready) {
            return disconnected();
        }
        List<BillingFlowParams.ProductDetailsParams> paramsList = params.getProductDetailsParamsList();
        if (paramsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        final List<String> productIds = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams productParams : paramsList) {
            ProductDetails details = productParams.getProductDetails();
            if (details == null) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "Product details are required.");
            }
            if (ProductType.SUBS.equals(details.getProductType())
                    && (productParams.getOfferToken() == null || productParams.getOfferToken().isEmpty())) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "An offer token is required for a subscription.");
            }
            productIds.add(details.getProductId());
        }
        final String productType = paramsList.get(0).getProductDetails().getProductType();
        if (BillingStandIn.ownsAny(productIds)) {
            final BillingResult owned = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(owned, null));
        } else if (!BillingStandIn.pays()) {
            final BillingResult canceled = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow.");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(canceled, null));
        } else {
            final Purchase purchase = newPurchase(productIds, productType, params);
            mainHandler.post(() -> {
                BillingStandIn.addOwned(purchase, productType);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            });
        }
        return result(BillingResponseCode.OK, "");
    }

    /** OK when the token is owned (it is removed), else ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        if (!ready) {
            mainHandler.post(() -> listener.onConsumeResponse(disconnected(), token));
            return;
        }
        mainHandler.post(() -> {
            BillingResult result = BillingStandIn.consume(token)
                    ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            listener.onConsumeResponse(result, token);
        });
    }

    /** The owned purchases of the given product type (an empty list when none). */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final String productType = params.getProductType();
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""),
                BillingStandIn.owned(productType)));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onBillingConfigResponse(disconnected(), null));
            return;
        }
        final BillingConfig config = new BillingConfig(BillingStandIn.countryCode());
        mainHandler.post(() -> listener.onBillingConfigResponse(result(BillingResponseCode.OK, ""), config));
    }

    private static ProductDetails productDetails(String productId, String productType) {
        long micros = BillingStandIn.priceMicros(productId);
        String price = BillingStandIn.formatPrice(micros);
        // Real titles end in the app's name in parentheses; here the suffix is fixed text.
        String title = productId + " (Google Play)";
        String description = "Description of " + productId;
        if (ProductType.SUBS.equals(productType)) {
            List<ProductDetails.PricingPhase> phases = new ArrayList<>();
            phases.add(new ProductDetails.PricingPhase(price, micros, BillingStandIn.CURRENCY_CODE, "P1M", 0, 1));
            List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
            offers.add(new ProductDetails.SubscriptionOfferDetails("offer-token-" + productId,
                    productId + "-base", null, new ProductDetails.PricingPhases(phases)));
            return new ProductDetails(productId, productType, title, productId, description, null, offers);
        }
        return new ProductDetails(productId, productType, title, productId, description,
                new ProductDetails.OneTimePurchaseOfferDetails(price, micros, BillingStandIn.CURRENCY_CODE), null);
    }

    private Purchase newPurchase(List<String> productIds, String productType, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", BillingStandIn.nextOrderId());
            json.put("packageName", context.getPackageName());
            json.put("productId", productIds.get(0));
            json.put("productIds", new JSONArray(productIds));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", BillingStandIn.nextPurchaseToken());
            if (params.getObfuscatedAccountId() != null) {
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            if (params.getObfuscatedProfileId() != null) {
                json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            }
            json.put("quantity", 1);
            json.put("autoRenewing", ProductType.SUBS.equals(productType));
            json.put("acknowledged", false);
            String originalJson = json.toString();
            // This signature verifies only against BillingStandIn.publicKeyBase64(), not against
            // the app's license key from the Play Console, which is the key real purchases are
            // checked with.
            return new Purchase(originalJson, BillingStandIn.sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException("cannot build purchase JSON", e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted for the real API; the stand-in never makes pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Calling enablePendingPurchases is not required here, unlike the real builder, whose
         * build throws IllegalArgumentException when it was not called.
         */
        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
