/*
 * Robolectric tests that drive the SDK's Google Play channel against a local SdkServer and
 * BillingStandIn. They assert on the server's orders, the purchases left owned and the tracked
 * events. Answers come back on callbacks, so every helper polls with TestEnv.await. Each test gets
 * reset billing state and a fresh server from setUp, and tearDown stops that server.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerSubsProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.Utils;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.config.ServerConfigManager;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.pay.LocalDeliverListener;
import com.alritra.gamesdk.pay.model.PayType;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.barton.log.GASDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private SdkServer server;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // The billing state and SKU lists are static, so they are reset here; otherwise one test's
        // purchases and lists would carry into the next.
        BillingStandIn.reset();
        BillingManagerProxy.ourSkuDetailsList = null;
        BillingManagerSubsProxy.ourSubsSkuDetailsList = null;
        server = new SdkServer(0).start();
    }

    @After
    public void tearDown() {
        // The listener is set on the SDKAPI singleton, so leaving it in place would make later
        // tests deliver locally.
        SDKAPI.getIns().setLocalDeliverListener(null);
        server.stop();
    }

    /** Starts the game with the Google Play channel and the given meta-data pairs, and waits for the config. */
    private void start(String... meta) {
        // Meta holds key and value in turn, so start("alritra_google_v4", "true") adds one entry
        // and an odd count throws ArrayIndexOutOfBoundsException. A pair can override
        // alritra_third_sdks, since pairs are put after it.
        Map<String, String> values = new HashMap<>();
        values.put("alritra_third_sdks", "googleplay");
        for (int i = 0; i < meta.length; i += 2) {
            values.put(meta[i], meta[i + 1]);
        }
        TestEnv.setMetaData(values);
        act = TestEnv.start(server);
        // Waiting for the config request lets the server's switches reach the SDK before a test
        // logs in or pays.
        TestEnv.await(() -> server.requests().contains("config"));
        TestEnv.idle();
    }

    /** Calls the SDK as a game does; its answer, "code:msg". */
    private static String answer(Consumer<SDKCallBack.Extend> call) {
        List<String> answers = new ArrayList<>();
        // Only the first answer is returned; a second callback is recorded but ignored.
        call.accept((code, msg) -> answers.add(code + ":" + msg));
        TestEnv.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static String extend(String action) {
        // The action is spliced into the JSON as is, so it must contain no quote.
        return answer(callback -> SDKAPI.getIns().thirdExtend("{\"action\":\"" + action + "\"}", callback));
    }

    /** Pays through payNew with the pay type given, as a game that chose it; "code:msg". */
    private static String payNew(String prodId, String payType, PayEventData.ProductType type, String offerToken) {
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payReq = new PayEventData.PayReq();
        payData.payReq.prodId = prodId;
        payData.payReq.prodName = prodId;
        payData.payReq.productType = type;
        payData.payReq.offerToken = offerToken;
        PayType pt = new PayType();
        pt.paytype = payType;
        List<String> answers = new ArrayList<>();
        SDKAPI.getIns().payNew(payData, pt, (code, msg) -> answers.add(code + ":" + msg));
        TestEnv.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private SdkServer.Order order(String prodId) {
        synchronized (server) {
            // Holds the server's monitor while reading orders and keeps the last order for the
            // product in the map's iteration order. get throws NoSuchElementException when the
            // product was never ordered.
            return server.orders.values().stream().filter(o -> o.prodId.equals(prodId)).reduce((a, b) -> b).get();
        }
    }

    private static int tracked(String name) {
        // Counts every recorded event with that name, so a test compares the result with a count
        // taken before an action.
        int count = 0;
        for (GASDK.Event event : GASDKMnanger.getGASDK().getEvents()) {
            count += event.name.equals(name) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void paidPurchaseIsDeliveredAndConsumed() {
        start();
        TestEnv.guestLogin();
        BillingStandIn.setPay(true);
        assertEquals("success", TestEnv.pay("coin_60"));
        SdkServer.Order order = order("coin_60");
        assertEquals("delivered", order.status);
        assertEquals("verify", order.delivery.get("action"));
        TestEnv.await(() -> BillingStandIn.ownedPurchases().isEmpty());
        assertTrue(TestEnv.tracked("sdk_c_consume_bill_succ"));
    }

    @Test
    public void v4PayTypeCarriesThePlatformOrderAsProfile() {
        // Consume is switched off so the purchase stays owned and its account identifiers can be
        // read after paying. With the v4 pay type they carry the encoded order id and user id.
        server.googlePayType = "googleiab.global.app";
        server.switches.put("enableConsume", false);
        start("alritra_google_v4", "true");
        TestEnv.await(() -> !ServerConfigManager.getInstance().isSwitchOn("enableConsume"));
        String userId = TestEnv.guestLogin();
        BillingStandIn.setPay(true);
        assertEquals("success", TestEnv.pay("coin_60"));
        AccountIdentifiers ids = BillingStandIn.ownedPurchases().get(0).getAccountIdentifiers();
        assertEquals(order("coin_60").platformOrderId, Utils.decode(ids.getObfuscatedProfileId()));
        assertEquals(userId, Utils.decode(ids.getObfuscatedAccountId()));
    }

    @Test
    public void unpaidIsCancelledAndAProductWithoutGoogleIdFails() {
        // Without setPay(true) the pay answers cancel and the order is cancelled. An unknown
        // product fails, and a direct charge through payNew answers 1 with the billing point error
        // and also cancels its order.
        start();
        TestEnv.guestLogin();
        assertEquals("cancel", TestEnv.pay("coin_60"));
        TestEnv.await(() -> order("coin_60").status.equals("cancelled"));
        assertEquals("fail", TestEnv.pay("no_such_product"));

        String answer = payNew("sword", "googleiab.v3", PayEventData.ProductType.CHARGE_DIRECT, null);
        assertTrue(answer, answer.startsWith("1:[Get BillingPoint Fail]"));
        TestEnv.await(() -> order("sword").status.equals("cancelled"));
    }

    @Test
    public void subscriptionNeedsAnOfferTokenAndIsNotConsumed() {
        // A subscription with no offer token is refused and its order cancelled. With a token it
        // is delivered, and after idle the single purchase is still owned, so it was not consumed.
        start();
        TestEnv.guestLogin();
        String answer = payNew("vip_month", "googleiab.global.app.sub", PayEventData.ProductType.SUBS, null);
        assertTrue(answer, answer.startsWith("1:[Illegal parameters]"));
        TestEnv.await(() -> order("vip_month").status.equals("cancelled"));

        BillingStandIn.setPay(true);
        assertTrue(payNew("vip_month", "googleiab.global.app.sub", PayEventData.ProductType.SUBS,
                "offer-token-com.alritra.vip.month").startsWith("0:"));
        assertEquals("delivered", order("vip_month").status);
        // Runs pending main-looper tasks so any consume would already have happened before the
        // count.
        TestEnv.idle();
        assertEquals(1, BillingStandIn.ownedPurchases().size());
    }

    @Test
    public void unconsumedPurchaseIsRedeliveredAtTheNextStart() {
        // The first session leaves coin_300 owned because consume is off. After that activity is
        // destroyed and consume is turned on, a second start and login deliver the purchase again
        // with action redelivery and consume it.
        server.switches.put("enableConsume", false);
        start();
        TestEnv.await(() -> !ServerConfigManager.getInstance().isSwitchOn("enableConsume"));
        TestEnv.guestLogin();
        BillingStandIn.setPay(true);
        assertEquals("success", TestEnv.pay("coin_300"));
        TestEnv.idle();
        assertEquals(1, BillingStandIn.ownedPurchases().size());

        SDKAPI.getIns().onActivityDestroy(act);
        server.switches.put("enableConsume", true);
        start();
        TestEnv.await(() -> ServerConfigManager.getInstance().isSwitchOn("enableConsume"));
        TestEnv.guestLogin();
        TestEnv.await(() -> BillingStandIn.ownedPurchases().isEmpty());
        assertEquals("redelivery", order("coin_300").delivery.get("action"));
    }

    @Test
    public void localDeliveryWaitsForConfirmAndNeedsAGoodSignature() throws Exception {
        // The public key meta lets the SDK check purchase signatures itself and hand the purchase
        // to the local deliver listener. The purchase stays owned until the listener's callback
        // confirms.
        start("alritra_google_public_key", BillingStandIn.publicKeyBase64());
        TestEnv.guestLogin();
        List<String> delivered = new ArrayList<>();
        List<LocalDeliverListener.VerifyCallback> confirms = new ArrayList<>();
        SDKAPI.getIns().setLocalDeliverListener((json, callback) -> {
            delivered.add(json);
            confirms.add(callback);
        });
        BillingStandIn.setPay(true);
        assertEquals("success", TestEnv.pay("coin_60"));
        TestEnv.await(() -> !delivered.isEmpty());
        JSONObject json = new JSONObject(delivered.get(0));
        assertEquals("coin_60", json.getString("prodId"));
        assertEquals(order("coin_60").platformOrderId, json.getString("platformOrderId"));
        TestEnv.idle();
        assertEquals(1, BillingStandIn.ownedPurchases().size());
        confirms.get(0).onConfirm();
        TestEnv.await(() -> BillingStandIn.ownedPurchases().isEmpty());

        // A freshly generated RSA key cannot match the purchase signature, so the check fails: the
        // fail event count grows, the listener is not called again and the purchase stays owned.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        // The meta changes without a new start; the test expects the key to be read again at the
        // next pay.
        TestEnv.setMetaData(Map.of("alritra_third_sdks", "googleplay", "alritra_google_public_key", otherKey));
        // The count is taken before paying, since the same event may already have been tracked.
        int illegal = tracked("sdk_c_check_pay_status_by_channel_fail");
        assertEquals("success", TestEnv.pay("coin_300"));
        TestEnv.await(() -> tracked("sdk_c_check_pay_status_by_channel_fail") > illegal);
        assertEquals(1, delivered.size());
        assertEquals(1, BillingStandIn.ownedPurchases().size());
    }

    @Test
    public void skuListsCountryAndOfficialPayment() throws Exception {
        start();
        String inApp = extend("ACTION_GET_SKU_DETAILS_LIST");
        assertTrue(inApp, inApp.startsWith("0:"));
        // substring(2) drops the "0:" prefix and leaves the JSON array.
        JSONArray list = new JSONArray(inApp.substring(2));
        assertEquals(2, list.length());
        assertEquals("coin_60", list.getJSONObject(0).getString("ourProductId"));
        assertEquals("com.alritra.coin60", list.getJSONObject(0).getString("sku"));
        JSONArray subs = new JSONArray(extend("ACTION_GET_SUBS_SKU_DETAILS_LIST").substring(2));
        assertEquals("vip_month", subs.getJSONObject(0).getString("ourProductId"));
        assertEquals("offer-token-com.alritra.vip.month", subs.getJSONObject(0).getString("offerToken"));

        BillingStandIn.setCountryCode("DE");
        assertEquals("0:DE", answer(SDKAPI.getIns()::getAppStoreCountryCode));
        assertEquals(Boolean.TRUE, officialPaymentSupported());
        List<Integer> actions = new ArrayList<>();
        SDKCallBacks.getIns().setUserAction(actions::add);
        String answer = openOfficialPage();
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("country=DE"));
        assertEquals("0:" + page.getDataString(), answer);
        AlriTra.onResume(TestEnv.CLIENT_ID);
        // Resuming the game reports user actions 2 and then 3, and no others.
        assertEquals(List.of(2, 3), actions);

        BillingStandIn.setCountryCode("RU");
        assertEquals(Boolean.FALSE, officialPaymentSupported());
        assertTrue(openOfficialPage().startsWith("1:"));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    private static Boolean officialPaymentSupported() {
        List<Boolean> supported = new ArrayList<>();
        SDKAPI.getIns().isSupportOfficialPayment((code, data, msg) -> supported.add(data));
        TestEnv.await(() -> !supported.isEmpty());
        return supported.get(0);
    }

    /** Opens the official page as a game does; the answer, "code:msg". */
    private static String openOfficialPage() {
        List<String> answers = new ArrayList<>();
        SDKAPI.getIns().openOfficialPage(new HashMap<>(), (code, msg) -> answers.add(code + ":" + msg));
        TestEnv.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void unavailableBillingFailsThePayAndTheCommands() {
        // The connection answers BILLING_UNAVAILABLE, so the SKU and country commands answer 1,
        // official payment is reported false, and a pay fails with its order cancelled.
        BillingStandIn.setConnectResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        start();
        String skus = extend("ACTION_GET_SKU_DETAILS_LIST");
        assertTrue(skus, skus.startsWith("1:"));
        assertTrue(extend("ACTION_GET_APP_STORE_COUNTRY").startsWith("1:"));
        assertFalse(officialPaymentSupported());
        TestEnv.guestLogin();
        assertEquals("fail", TestEnv.pay("coin_60"));
        TestEnv.await(() -> order("coin_60").status.equals("cancelled"));
    }
}
