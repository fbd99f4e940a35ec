/*
 * Part of the stand-in server (SdkServer): the paths pay/types, pay/order, pay/consume, pay/cancel and pay/status.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Serves the order and spend paths. pay/types lists the stores a product can be bought through,
 * filtered by the channels in the game's clientId. pay/order opens an order that GooglePaths or
 * RustorePaths later delivers. pay/consume spends diamonds on products that no store sells.
 * pay/cancel and pay/status act on the caller's own orders. Every path needs a logged-in user.
 */
final class PayPaths {

    private PayPaths() {
    }

    static void register(SdkServer server) {
        server.route("pay/types", (form, result) -> {
            // Called only to check the login; the user it returns is not used.
            server.requireUser(form);
            SdkServer.Product product = product(server, form);
            JsonArray types = new JsonArray();
            // Entries follow the order of the channels in clientId. Names other than googleplay
            // and rustore are skipped, and a repeated name adds its entry twice.
            for (String channel : channels(form)) {
                if (channel.equals("googleplay") && product.googleSku != null) {
                    // Subscriptions always get the subscription pay type; in-app products get the
                    // mode set in server.googlePayType.
                    types.add(payType(product.subs ? "googleiab.global.app.sub" : server.googlePayType, "Google Play"));
                } else if (channel.equals("rustore") && product.rustoreSku != null) {
                    types.add(payType("rustore.global.app", "RuStore"));
                }
            }
            result.add("payTypes", types);
        });
        server.route("pay/order", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            SdkServer.Product product = product(server, form);
            // The order id comes from newId, for example "PO10002". chargeData carries only the
            // store ids the product has, so "sword" gets an empty object.
            SdkServer.Order order = new SdkServer.Order(server.newId("PO"), user.userId, product.id, SdkServer.require(form, "payType"));
            server.orders.put(order.platformOrderId, order);
            JsonObject chargeData = new JsonObject();
            if (product.googleSku != null) {
                chargeData.addProperty("orderGoogleIABCode", product.googleSku);
            }
            if (product.rustoreSku != null) {
                chargeData.addProperty("orderRuStoreCode", product.rustoreSku);
            }
            result.addProperty("platformOrderId", order.platformOrderId);
            result.add("chargeData", chargeData);
        });
        server.route("pay/consume", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            SdkServer.Product product = product(server, form);
            if (product.googleSku != null || product.rustoreSku != null) {
                throw new SdkServer.Fail(1, product.id + " is not sold for diamonds");
            }
            String count = form.get("prodCount");
            // For example, sword at "120" with prodCount "3" costs 360, leaving 640 of the
            // starting 1000 diamonds. A missing or empty count means 1.
            int cost = Integer.parseInt(product.price) * (count == null || count.isEmpty() ? 1 : Integer.parseInt(count));
            if (cost > user.diamonds) {
                throw new SdkServer.Fail(1, "not enough diamonds");
            }
            user.diamonds -= cost;
            result.addProperty("consumed", cost);
            result.addProperty("diamonds", user.diamonds);
        });
        server.route("pay/cancel", (form, result) -> {
            SdkServer.Order order = order(server, form);
            // Only open orders can be cancelled; a second cancel fails with "order is cancelled".
            if (!order.status.equals("open")) {
                throw new SdkServer.Fail(1, "order is " + order.status);
            }
            order.status = "cancelled";
        });
        server.route("pay/status", (form, result) -> {
            SdkServer.Order order = order(server, form);
            result.addProperty("platformOrderId", order.platformOrderId);
            result.addProperty("prodId", order.prodId);
            result.addProperty("status", order.status);
        });
    }

    private static SdkServer.Product product(SdkServer server, Map<String, String> form) throws SdkServer.Fail {
        SdkServer.Product product = server.catalogue.get(SdkServer.require(form, "prodId"));
        if (product == null) {
            throw new SdkServer.Fail(1, "unknown product " + form.get("prodId"));
        }
        return product;
    }

    private static SdkServer.Order order(SdkServer server, Map<String, String> form) throws SdkServer.Fail {
        SdkServer.User user = server.requireUser(form);
        SdkServer.Order order = server.orders.get(SdkServer.require(form, "platformOrderId"));
        // Another user's order is reported as unknown, the same as a missing one.
        if (order == null || !order.userId.equals(user.userId)) {
            throw new SdkServer.Fail(1, "unknown order " + form.get("platformOrderId"));
        }
        return order;
    }

    /**
     * The pay channels the game's clientId names (Android_1.0_tyGuest.googleplay,rustore.0-hall9...),
     * else both.
     */
    private static String[] channels(Map<String, String> form) {
        // The sample clientId splits into "Android", "1.0" and
        // "tyGuest.googleplay,rustore.0-hall9". The dot split then gives "googleplay,rustore" as
        // the second part, which yields both channels. A missing clientId becomes "null", has too
        // few parts, and so also yields both channels.
        String[] parts = String.valueOf(form.get("clientId")).split("_", 3);
        String[] names = parts.length < 3 ? new String[0] : parts[2].split("\\.");
        return names.length > 1 ? names[1].split(",") : new String[]{"googleplay", "rustore"};
    }

    private static JsonObject payType(String paytype, String name) {
        JsonObject type = new JsonObject();
        type.addProperty("paytype", paytype);
        type.addProperty("name", name);
        return type;
    }
}
