/*
 * Tests the SDK's RuStore integration end to end under Robolectric. Each test starts a local
 * SdkServer, turns on the rustore third SDK through manifest meta-data, initialises the SDK, then
 * drives purchases and thirdExtend actions the way a game does. RuStoreStandIn keeps static state,
 * so setUp resets it, and each test then sets the price, pay outcome, error or status that the
 * next call should meet. Results are checked in three places: the callback answers, the orders and
 * requests the server recorded, and the analytics events that TestEnv.tracked finds.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.pay.RuStoreStandIn;
import ru.rustore.sdk.pay.model.UserAuthorizationStatus;
import ru.rustore.sdk.review.errors.RuStoreReviewExists;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RustoreTest {
    /** A RuStore build of the game: the server offers it the RuStore pay type. */
    private static final String CLIENT_ID = "Android_1.0_tyGuest.rustore.0-hall9.alritra.demo";
    /**
     * A new server for every test, started in setUp and stopped in tearDown.
     */
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // This must come first because RuStoreStandIn settings are static; without it, a pay
        // outcome or error from an earlier test would leak into this one.
        RuStoreStandIn.reset();
        // Port 0 lets the system pick a free port, and server.url() then gives the address that is
        // passed to init.
        server = new SdkServer(0).start();
        Map<String, String> meta = new HashMap<>();
        // These keys are set before onApplicationCreate and init run, so they are already in place
        // whenever the SDK reads them.
        meta.put("alritra_third_sdks", "rustore");
        meta.put("alritra_rustore_app_id", "ru_app_7");
        TestEnv.setMetaData(meta);
        // This follows the same onApplicationCreate-then-init order as TestEnv.start, but with
        // this class's CLIENT_ID instead of TestEnv's.
        AlriTra.onApplicationCreate(CLIENT_ID, RuntimeEnvironment.getApplication());
        AlriTra.init(TestEnv.activity(), TestEnv.APP_ID, CLIENT_ID, server.url(), null);
        // Runs the main-looper work that init posted, so setup is finished before the test body
        // starts.
        TestEnv.idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a thirdExtend action as a game does and waits for its answer: {code, msg}. */
    private static Object[] extend(String json) {
        // A two-slot array lets the lambda store both values. Slot 0 stays null until the callback
        // fires, and the int code is boxed, so assertEquals(0, answer[0]) compares two Integers.
        Object[] answer = new Object[2];
        SDKAPI.getIns().thirdExtend(json, (code, msg) -> {
            answer[0] = code;
            answer[1] = msg;
        });
        TestEnv.await(() -> answer[0] != null);
        return answer;
    }

    private SdkServer.Order order(String prodId) {
        // Reads orders while holding the server's monitor. findFirst().get() throws when no order
        // has that product id yet, so inside await a missing order fails the test instead of
        // retrying.
        synchronized (server) {
            return server.orders.values().stream().filter(o -> o.prodId.equals(prodId)).findFirst().get();
        }
    }

    @Test
    public void paidPurchaseIsDeliveredWithTheRuStoreFields() {
        TestEnv.guestLogin();
        // Makes the RuStore payment succeed. The next test leaves this unset and gets "cancel"
        // instead.
        RuStoreStandIn.setPay(true);
        assertEquals("success", TestEnv.pay("coin_300"));
        SdkServer.Order order = order("coin_300");
        assertEquals("delivered", order.status);
        // The delivery map carries the RuStore fields: coin_300's RuStore product id, the order's
        // platformOrderId, and the app id from the meta-data set in setUp.
        assertEquals("coin300_ru", order.delivery.get("ru_product_id"));
        assertEquals(order.platformOrderId, order.delivery.get("ru_order_id"));
        assertEquals("ONE_STEP", order.delivery.get("ru_purchase_type"));
        assertEquals("true", order.delivery.get("ru_sandbox"));
        assertEquals("ru_app_7", order.delivery.get("ru_app_id"));
        assertTrue(TestEnv.tracked("sdk_c_charge_callback_succ"));
    }

    @Test
    public void unpaidOrNoRuStoreCodeCancelsTheOrder() {
        TestEnv.guestLogin();
        // The callback can answer before the server order changes state, so the status is awaited
        // rather than asserted once.
        assertEquals("cancel", TestEnv.pay("coin_60"));
        TestEnv.await(() -> order("coin_60").status.equals("cancelled"));

        // A second cancel path: payNew is called directly with the RuStore pay type for "sword",
        // which has no RuStore product in the mapping (see the SKU test).
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payReq = new PayEventData.PayReq();
        payData.payReq.prodId = "sword";
        PayType payType = new PayType();
        payType.paytype = "rustore.global.app";
        // Starts at -9 so that an answer of 1 can be told apart from no answer.
        int[] code = {-9};
        SDKAPI.getIns().payNew(payData, payType, (c, msg) -> code[0] = c);
        TestEnv.await(() -> code[0] == 1);
        TestEnv.await(() -> order("sword").status.equals("cancelled"));
    }

    @Test
    public void skuDetailsAreMappedToOurProductIds() throws Exception {
        // Only coin60_ru gets a price. The 5900 comes back as the string "5900".
        RuStoreStandIn.setPrice("coin60_ru", 5900);
        // With no productIds, every mapped product comes back: two entries, keyed here by
        // ourProductId.
        Object[] all = extend("{\"action\":\"ACTION_GET_SKU_DETAILS_LIST\"}");
        assertEquals(0, all[0]);
        JSONArray products = new JSONArray((String) all[1]);
        Map<String, JSONObject> byOurId = new HashMap<>();
        for (int i = 0; i < products.length(); i++) {
            byOurId.put(products.getJSONObject(i).getString("ourProductId"), products.getJSONObject(i));
        }
        assertEquals(2, byOurId.size());
        assertEquals("coin60_ru", byOurId.get("coin_60").getString("productId"));
        assertEquals("5900", byOurId.get("coin_60").getString("price"));
        assertEquals("RUB", byOurId.get("coin_300").getString("price_currency_code"));

        // Asking for coin_300 and sword returns only coin_300, because sword has no mapping and is
        // dropped.
        Object[] asked = extend("{\"action\":\"ACTION_GET_SKU_DETAILS_LIST\",\"productIds\":[\"coin_300\",\"sword\"]}");
        JSONArray one = new JSONArray((String) asked[1]);
        assertEquals(1, one.length());
        assertEquals("coin_300", one.getJSONObject(0).getString("ourProductId"));

        // A list made only of unmapped ids answers code 1 and tracks the billing-point failure
        // event.
        assertEquals(1, extend("{\"action\":\"ACTION_GET_SKU_DETAILS_LIST\",\"productIds\":[\"sword\"]}")[0]);
        assertTrue(TestEnv.tracked("sdk_c_get_billing_point_fail"));
        // Three SKU calls but a single pay/rustore/billings request, so the product mapping is
        // fetched once and reused.
        assertEquals(1, server.requests().stream().filter("pay/rustore/billings"::equals).count());
    }

    @Test
    public void availabilityAuthorizationAndBadJson() throws Exception {
        assertEquals("true", new JSONObject((String) extend("{\"action\":\"ACTION_GET_PURCHASE_AVAILABILITY\"}")[1]).getString("available"));
        // Unavailability still answers code 0, with available set to "false", rather than failing
        // the call.
        RuStoreStandIn.setPurchaseUnavailable(new IllegalStateException("no payments here"));
        Object[] unavailable = extend("{\"action\":\"ACTION_GET_PURCHASE_AVAILABILITY\"}");
        assertEquals(0, unavailable[0]);
        assertEquals("false", new JSONObject((String) unavailable[1]).getString("available"));

        assertEquals("AUTHORIZED", new JSONObject((String) extend("{\"action\":\"ACTION_GET_USER_AUTHORIZATION_STATUS\"}")[1]).getString("status"));
        RuStoreStandIn.setUserAuthorizationStatus(UserAuthorizationStatus.UNAUTHORIZED);
        assertEquals("UNAUTHORIZED", new JSONObject((String) extend("{\"action\":\"ACTION_GET_USER_AUTHORIZATION_STATUS\"}")[1]).getString("status"));
        // A client error makes the status action fail with code 1 instead of reporting a status.
        RuStoreStandIn.setClientError(new RuStoreUserUnauthorizedException());
        assertEquals(1, extend("{\"action\":\"ACTION_GET_USER_AUTHORIZATION_STATUS\"}")[0]);

        // Malformed JSON is answered with code 1 rather than thrown.
        assertEquals(1, extend("{action")[0]);
    }

    @Test
    public void reviewIsRequestedBeforeItLaunches() {
        // Launching before a review was requested fails with 1; once a request succeeds, the
        // launch answers 0.
        assertEquals(1, extend("{\"action\":\"ACTION_LAUNCH_REVIEW\"}")[0]);
        assertEquals(0, extend("{\"action\":\"ACTION_REQUEST_REVIEW\"}")[0]);
        assertEquals(0, extend("{\"action\":\"ACTION_LAUNCH_REVIEW\"}")[0]);
        assertTrue(TestEnv.tracked("sdk_c_rustore_review_succ"));

        RuStoreStandIn.setReviewError(new RuStoreReviewExists());
        // Each review error maps to its own result code, and the test pins the exact values.
        assertEquals(26012007, extend("{\"action\":\"ACTION_REQUEST_REVIEW\"}")[0]);
        RuStoreStandIn.setReviewError(new RuStoreUserUnauthorizedException());
        assertEquals(26012003, extend("{\"action\":\"ACTION_LAUNCH_REVIEW\"}")[0]);
    }
}
