/*
 * Wraps one Play BillingClient, built in the constructor with this object as its purchase
 * listener. Every public request goes through executeServiceRequest. That method runs the request
 * at once when the client is ready. Otherwise it connects first and reports start, success or
 * failure to GAReporter under the request's code. A request's outcome reaches either the
 * BillingUpdatesListener or the callback the caller passed in. destroy ends the connection.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.util.SDKLog;

import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * The Google Play Billing client of the channel. Each request connects first when the client is
 * not ready; a failed connection goes to the listener's onBillingSetupFinished with the request's
 * code (1111 purchase, 1112 a pending pay's details, 1117 a command's), or to the request's own
 * answer where it has one.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Implemented by the owner of this manager; the int argument is the request code, so it can
     * tell which request an answer belongs to.
     */
    public interface BillingUpdatesListener {
        void onBillingSetupFinished(BillingResult billingResult, int what);

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

        void onConsumeFinished(String token, BillingResult billingResult, String platformOrderId,
                               String googleOrderId, Purchase purchase, String action);

        /**
         * purchaseList is null when the connection failed before the query ran.
         */
        void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchaseList, int what);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mListener;
    private final BillingClient mClient;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        mActivity = activity;
        mListener = listener;
        // This object is the purchase listener, so results of a launched flow arrive at
        // onPurchasesUpdated below.
        mClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * The request is empty, so this only connects; code 1113 is shared with consumeAsync.
     */
    public void startServiceConnection() {
        executeServiceRequest(1113, () -> {
        }, setupFailed(1113));
    }

    /**
     * Turns a connection failure into onBillingSetupFinished carrying the request's code, e.g.
     * 1111 for a purchase.
     */
    private Action1<BillingResult> setupFailed(final int what) {
        return result -> mListener.onBillingSetupFinished(result, what);
    }

    /**
     * When the client is ready, nothing is reported and the request runs directly. Otherwise the
     * request waits for the setup answer, and onFail gets the failing result.
     */
    private void executeServiceRequest(final int what, final Runnable request, final Action1<BillingResult> onFail) {
        if (mClient.isReady()) {
            request.run();
            return;
        }
        GAReporter.reportGooglePayConnectStart(what);
        // Each call registers its own state listener, so each waiting request is run or failed by
        // its own setup answer.
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    GAReporter.reportGooglePayConnectSucc(what);
                    request.run();
                } else {
                    GAReporter.reportGooglePayConnectFail(what, result.getDebugMessage(),
                            String.valueOf(result.getResponseCode()));
                    onFail.call(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                SDKLog.w("billing service disconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        mListener.onPurchasesUpdated(billingResult, purchases);
    }

    public void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> products, int what,
                                         ProductDetailsResponseListener listener) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        executeServiceRequest(what, () -> mClient.queryProductDetailsAsync(params, listener), setupFailed(what));
    }

    /**
     * A flow that cannot start is answered as its purchase update.
     */
    public void initiatePurchaseFlow(ProductDetails details, String offerToken, String accountId, String profileId) {
        // startFlow passes the account and profile ids already through Utils.encode; offerToken is
        // null for in-app products.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details).setOfferToken(offerToken).build()))
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build();
        executeServiceRequest(1111, () -> {
            BillingResult result = mClient.launchBillingFlow(mActivity, params);
            // A flow that fails to launch is reported as a purchase update with a null list; on OK
            // the real update arrives later through onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mListener.onPurchasesUpdated(result, null);
            }
        }, setupFailed(1111));
    }

    /**
     * The owned in-app purchases; a failed connection answers as a failed query.
     */
    public void queryPurchases(final int what) {
        // Reported before connecting, so it is sent even when the connection then fails.
        GAReporter.reportCheckPurchasedListStart(what);
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        // Both paths answer onQueryPurchasesFinished with the same code; a failed connection
        // passes a null list.
        executeServiceRequest(what, () -> mClient.queryPurchasesAsync(params,
                        (result, purchases) -> mListener.onQueryPurchasesFinished(result, purchases, what)),
                result -> mListener.onQueryPurchasesFinished(result, null, what));
    }

    public void consumeAsync(final String token, final String platformOrderId, final String googleOrderId,
                             final Purchase purchase, final String action) {
        GAReporter.reportConsumeBillStart(purchase, platformOrderId, action);
        // The listener is reused for connection failures, so a failed connection looks like a
        // consume answer that carries the original token.
        ConsumeResponseListener listener = (result, purchaseToken) ->
                mListener.onConsumeFinished(purchaseToken, result, platformOrderId, googleOrderId, purchase, action);
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        executeServiceRequest(1113, () -> mClient.consumeAsync(params, listener),
                result -> listener.onConsumeResponse(result, token));
    }

    /**
     * Answers 0 with the Play store's country code, else 1 with the error.
     */
    public void getCountryCodeFromGoogle(final SDKCallBack.Extend callback) {
        // For example, response code 3 with message "x" gives "errorCode:3,msg:x" with status 1.
        Action1<BillingResult> onFail = result -> callback.callback(1, "errorCode:" + result.getResponseCode()
                + ",msg:" + result.getDebugMessage());
        executeServiceRequest(1117, () -> mClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(),
                (result, config) -> {
                    // An OK answer without a config is also answered as a failure.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && config != null) {
                        callback.callback(0, config.getCountryCode());
                    } else {
                        onFail.call(result);
                    }
                }), onFail);
    }

    public void destroy() {
        mClient.endConnection();
    }
}
