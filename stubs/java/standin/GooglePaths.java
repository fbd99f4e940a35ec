/*
 * Part of the stand-in server (SdkServer): the paths pay/google/* and pay/official/config.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class GooglePaths {
    /** The countries where the official pay page is open (sample data). */
    static final Set<String> OFFICIAL_COUNTRIES = Set.of("US", "GB", "DE");

    private GooglePaths() {
    }

    static void register(SdkServer server) {
        // The catalogue's Google ids by our id, in-app and subscriptions, each a JSON map in a string.
        server.route("pay/google/billings", (form, result) -> {
            Map<String, String> inApp = new LinkedHashMap<>();
            Map<String, String> subs = new LinkedHashMap<>();
            for (SdkServer.Product product : server.catalogue.values()) {
                if (product.googleSku != null) {
                    (product.subs ? subs : inApp).put(product.id, product.googleSku);
                }
            }
            result.addProperty("billing_point", new Gson().toJson(inApp));
            result.addProperty("subs_billing_point", new Gson().toJson(subs));
        });
        // Delivers the user's order for a bought purchase of its product; one purchase per order,
        // the same one again (redelivery) answered as delivered.
        server.route("pay/google/verify", (form, result) -> {
            SdkServer.Order order = server.orders.get(SdkServer.require(form, "platformOrderId"));
            if (order == null || !order.userId.equals(form.get("userId"))) {
                throw new SdkServer.Fail(3, "no such order of this user");
            }
            JsonObject purchase = JsonParser.parseString(SdkServer.require(form, "purchaseData")).getAsJsonObject();
            String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
            SdkServer.Product product = server.catalogue.get(order.prodId);
            if (token.isEmpty() || purchase.get("purchaseState").getAsInt() != 0 || product == null
                    || !purchase.get("productId").getAsString().equals(product.googleSku)) {
                throw new SdkServer.Fail(4, "purchase does not match the order");
            }
            String delivered = order.delivery.get("purchaseToken");
            if (delivered != null && !delivered.equals(token)) {
                throw new SdkServer.Fail(5, "order delivered for another purchase");
            }
            order.status = "delivered";
            order.delivery.put("purchaseToken", token);
            order.delivery.put("action", SdkServer.require(form, "action"));
            result.addProperty("platformOrderId", order.platformOrderId);
        });
        server.route("pay/official/config", (form, result) -> {
            String country = SdkServer.require(form, "country");
            boolean open = OFFICIAL_COUNTRIES.contains(country);
            result.addProperty("open", open);
            if (open) {
                result.addProperty("url", "https://pay.alritra.com/official?appId=" + form.get("appId")
                        + "&userId=" + form.getOrDefault("userId", "") + "&country=" + country);
            }
        });
    }
}
