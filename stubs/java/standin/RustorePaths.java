/*
 * Part of the stand-in server (SdkServer): the paths pay/rustore/*.
 */
package standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

final class RustorePaths {

    private RustorePaths() {
    }

    static void register(SdkServer server) {
        // billing_point: our product id -> RuStore SKU, as a JSON text
        server.route("pay/rustore/billings", (form, result) -> {
            Map<String, String> points = new LinkedHashMap<>();
            for (SdkServer.Product p : server.catalogue.values()) {
                if (p.rustoreSku != null) {
                    points.put(p.id, p.rustoreSku);
                }
            }
            result.addProperty("billing_point", new Gson().toJson(points));
        });
        // A paid RuStore purchase of an open order of this user, for the order's product:
        // the order is delivered and keeps the RuStore fields.
        server.route("pay/rustore/notify", (form, result) -> {
            SdkServer.User user = server.requireUser(form);
            SdkServer.Order order = server.orders.get(SdkServer.require(form, "platformOrderId"));
            if (order == null || !order.userId.equals(user.userId)) {
                throw new SdkServer.Fail(3, "no such order");
            }
            if (!"open".equals(order.status)) {
                throw new SdkServer.Fail(4, "order " + order.status);
            }
            SdkServer.Product product = server.catalogue.get(order.prodId);
            if (product == null || !SdkServer.require(form, "ru_product_id").equals(product.rustoreSku)) {
                throw new SdkServer.Fail(5, "product does not match the order");
            }
            order.status = "delivered";
            for (Map.Entry<String, String> kv : form.entrySet()) {
                if (kv.getKey().startsWith("ru_")) {
                    order.delivery.put(kv.getKey(), kv.getValue());
                }
            }
        });
    }
}
