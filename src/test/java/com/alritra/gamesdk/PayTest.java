/*
 * Checks diamond consumption and payment through the RuStore and Google Play channels against an
 * SdkServer whose users and orders the tests inspect. setUp resets RuStoreStandIn and
 * BillingStandIn and starts a new server. start() then ships the named channels, starts the SDK
 * and logs out. Results from SDKCallBack.Pay and PurchaseListener both go into one list as text
 * lines. next() waits for the oldest and removes it, so each assertion consumes exactly one result
 * in arrival order.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.android.billingclient.api.BillingStandIn;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ru.rustore.sdk.pay.RuStoreStandIn;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkServer server;
    private Activity act;
    /**
     * A copy-on-write list, since callbacks may add from other threads while the test thread reads
     * and removes.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Recorded as code, a space, then msg; a null msg shows as "null", as in "-2 null".
     */
    private final SDKCallBack.Pay pay = (code, msg) -> results.add(code + " " + msg);
    /**
     * Each event is recorded as its prefix and the order id; onComplete drops its resultCode.
     */
    private final AlriTra.PurchaseListener listener = new AlriTra.PurchaseListener() {
        public void onPayInProcess(String orderId) {
            results.add("inProcess " + orderId);
        }

        public void onPayInitiated(String orderId) {
            results.add("initiated " + orderId);
        }

        public void onComplete(int resultCode, String orderId) {
            results.add("complete " + orderId);
        }

        public void onSuccess(String orderId) {
            results.add("success " + orderId);
        }

        public void onFail(String orderId) {
            results.add("fail " + orderId);
        }

        public void onCancel(String orderId) {
            results.add("cancel " + orderId);
        }
    };

    @Before
    public void setUp() throws Exception {
        RuStoreStandIn.reset();
        BillingStandIn.reset();
        server = new SdkServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the SDK with these pay channels shipped and named in the clientId, logged out; then
     * pay/types lists their types in that order.
     */
    private void start(String channels, String... meta) {
        Map<String, String> values = new HashMap<>();
        values.put("alritra_third_sdks", channels);
        // meta holds key, value pairs in turn; an odd count would read past the end.
        for (int i = 0; i < meta.length; i += 2) {
            values.put(meta[i], meta[i + 1]);
        }
        TestEnv.setMetaData(values);
        // The channel list is also put inside the clientId.
        String clientId = "Android_1.0_tyGuest." + channels + ".0-hall9.alritra.demo";
        AlriTra.onApplicationCreate(clientId, RuntimeEnvironment.getApplication());
        act = TestEnv.activity();
        AlriTra.init(act, TestEnv.APP_ID, clientId, server.url(), null);
        // Tests begin logged out; payNewFailures relies on this for its first answer.
        SDKAPI.getIns().logout();
        TestEnv.idle();
    }

    /**
     * The next result, waited for and taken.
     */
    private String next() {
        TestEnv.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private SdkServer.Order lastOrder() {
        // Holds the server's monitor, the same lock the tests take when they change an order. It
        // returns the order last in the map's iteration order, or null when there are none.
        synchronized (server) {
            SdkServer.Order last = null;
            for (SdkServer.Order order : server.orders.values()) {
                last = order;
            }
            return last;
        }
    }

    private long asked(String path) {
        // Counts recorded requests whose path equals path exactly.
        return server.requests().stream().filter(path::equals).count();
    }

    @Test
    public void consumeDiamondReachesOnSuccess() {
        start("rustore");
        String uid = TestEnv.guestLogin();
        AlriTra.consumeDiamond("sword", "Sword", "2", "120", "round1", listener);
        assertTrue(next().startsWith("success {"));
        // Two swords at 120 each take 240 diamonds; the assertion expects a starting balance of
        // 1000.
        assertEquals(1000 - 240, server.users.get(uid).diamonds);
    }

    @Test
    public void consumeDiamondFailures() {
        start("rustore");
        TestEnv.guestLogin();
        AlriTra.consumeDiamond("no_such", "Nothing", "1", "1", "round1", listener);
        assertEquals("fail unknown product no_such", next());

        // A uid that is not the logged-in user gets code 3 with the raw result JSON as msg.
        SDKAPI.getIns().consumeDiamond("sword", "Sword", "1", "someone-else", "round1", pay);
        assertEquals("3 {\"result\":{\"code\": 1,\"info\":\"tyUid dose not match! need relogin!\"}}", next());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call answers -2 with no message and shows a toast. Only one
        // of the three consume calls is expected to have reached pay/consume.
        shadowOf(cm).setActiveNetworkInfo(null);
        SDKAPI.getIns().consumeDiamond("sword", "Sword", "1", pay, "round1");
        assertEquals("-2 null", next());
        // idle runs the main looper so the toast is shown before it is read.
        TestEnv.idle();
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, asked("pay/consume"));
    }

    @Test
    public void chargeAnswersPayTypesAndPayNewHandsTheOrderToTheChannel() throws Exception {
        start("googleplay,rustore");
        TestEnv.guestLogin();
        PayEventData.PayReq req = new PayEventData.PayReq();
        req.prodId = "coin_60";
        req.prodName = "Coins";
        // charge answers code 0 and a JSON array of pay types, in the channel order given to
        // start.
        SDKAPI.getIns().charge(req, pay::callback);
        String answer = next();
        assertTrue(answer.startsWith("0 "));
        // substring(2) drops the leading "0 " to leave the array text.
        JSONArray types = new JSONArray(answer.substring(2));
        assertEquals("googleiab.v3", types.getJSONObject(0).getString("paytype"));
        assertEquals("rustore.global.app", types.getJSONObject(1).getString("paytype"));

        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payReq = req;
        // The second type, RuStore's, is turned into a PayType by Gson. payNew answers -1 and
        // fills payData.orderInfo from the server order, including the RuStore product code.
        SDKAPI.getIns().payNew(payData, new Gson().fromJson(types.getJSONObject(1).toString(), PayType.class), pay);
        assertTrue(next().startsWith("-1 "));
        SdkServer.Order order = lastOrder();
        assertEquals(order.platformOrderId, payData.orderInfo.platformOrderId);
        assertEquals("coin60_ru", payData.orderInfo.chargeData.getString("orderRuStoreCode"));
        assertEquals("rustore.global.app", order.payType);
        TestEnv.await(() -> "cancelled".equals(lastOrder().status));
    }

    @Test
    public void payNewFailures() {
        start("rustore");
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payReq = new PayEventData.PayReq();
        payData.payReq.prodId = "coin_60";
        PayType rustore = new PayType();
        rustore.paytype = "rustore.global.app";
        SDKAPI.getIns().payNew(payData, rustore, pay);
        // While logged out the answer is code 3, before any order is made.
        assertEquals("3 tyUid dose not match! need relogin!", next());

        TestEnv.guestLogin();
        SDKAPI.getIns().payNew(payData, new PayType(), pay);
        // An empty PayType and a type with no shipped channel are refused locally; the empty order
        // map shows neither reached order creation.
        assertEquals("1 payType is empty!", next());
        PayType google = new PayType();
        google.paytype = "googleiab.v3";
        SDKAPI.getIns().payNew(payData, google, pay);
        assertEquals("1 no pay channel for googleiab.v3", next());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void payTakesTheFirstPayTypeToOnCancelOrOnFail() {
        start("rustore,googleplay");
        TestEnv.guestLogin();
        // pay takes the first listed type, RuStore here, and after reset the purchase ends in
        // onCancel.
        AlriTra.pay("coin_60", "Coins", "o1", listener);
        assertTrue(next().startsWith("cancel "));
        assertEquals("rustore.global.app", lastOrder().payType);
        assertTrue(AlriTra.getPayCallBack() != null);

        // The purchase error text is passed on to onFail unchanged.
        RuStoreStandIn.setPurchaseError("card declined");
        AlriTra.pay("coin_60", "Coins", "o2", listener);
        assertEquals("fail card declined", next());

        AlriTra.pay("sword", "Sword", "o3", listener);
        assertEquals("fail no pay type for sword", next());
    }

    @Test
    public void paidOrderReachesOnSuccessOnceAndResumeAsksAgain() throws Exception {
        start("rustore");
        TestEnv.guestLogin();
        // Delivery notices fail, so the order stays undelivered until the test marks it.
        server.route("pay/rustore/notify", (form, result) -> {
            throw new SdkServer.Fail(1, "delivery down");
        });
        AtomicInteger answered = new AtomicInteger();
        SdkServer.Route[] status = new SdkServer.Route[1];
        // The handler delegates to the Route that route() returned, read through the array after
        // assignment, then counts the answer.
        status[0] = server.route("pay/status", (form, result) -> {
            status[0].handle(form, result);
            answered.incrementAndGet();
        });
        RuStoreStandIn.setPay(true);
        AlriTra.pay("coin_60", "Coins", "o1", listener);
        // the channel's first status ask is answered "not delivered" before the order is delivered
        TestEnv.await(() -> answered.get() >= 1);
        SdkServer.Order order = lastOrder();
        // Changed under the server's lock, matching how lastOrder reads orders.
        synchronized (server) {
            order.status = "delivered";
        }
        // The resume makes the SDK ask again, and this ask finds the order delivered and reports
        // success.
        SDKAPI.getIns().onActivityResume(act);
        assertEquals("success " + order.platformOrderId, next());
        // The channel's own second ask finds it delivered too, and reports nothing more.
        TestEnv.await(() -> asked("pay/status") >= 3);
        // The pause and idle give any late callback time to land, so the empty list shows success
        // arrived once.
        Thread.sleep(500);
        TestEnv.idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void proxyModeHandsTheChannelTheProxyOrder() {
        // The server reports Google's pay type as google.global.app, and the metadata turns proxy
        // mode on.
        server.googlePayType = "google.global.app";
        start("googleplay", "alritra_hk_proxy_mode", "true");
        TestEnv.guestLogin();
        AlriTra.pay("coin_60", "Coins", "o1", listener);
        // Google Play reads the SKU from proxyOrderInfo and cancels with it and originalPayType.
        assertTrue(next().startsWith("cancel "));
        assertEquals("google.global.app", lastOrder().payType);
        TestEnv.await(() -> "cancelled".equals(lastOrder().status));
    }

    @Test
    public void payDiamondDialogPaysOnConfirmOnly() {
        start("rustore");
        TestEnv.guestLogin();
        AlriTra.showPayDiamondDialog("Buy coins?", "coin_60", "1", "Coins", "0.99", "app", true, 9, listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the dialog must make no pay/types request and give no result.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.idle();
        assertEquals(0, asked("pay/types"));
        assertTrue(results.isEmpty());

        AlriTra.showPayDiamondDialog("Buy coins?", "coin_60", "1", "Coins", "0.99", "app", true, 9, listener);
        // Confirming runs the pay, which ends in onCancel through the RuStore channel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next().startsWith("cancel "));
    }
}
