// Stand-in for the RuStore SDK (outside code, not served by any registry here): the product query.
// It answers one product per requested id, in order: title and description made from the id, the
// price a test set for the id through RuStoreStandIn (else DEFAULT_PRICE), in RUB.
package ru.rustore.sdk.pay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.Currency;
import ru.rustore.sdk.pay.model.Description;
import ru.rustore.sdk.pay.model.Price;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.Title;

public final class ProductInteractor {

    ProductInteractor() {
    }

    public Task<List<Product>> getProducts(List<ProductId> productIds) {
        Objects.requireNonNull(productIds, "productIds");
        Throwable clientError = RuStoreStandIn.clientError;
        if (clientError != null) {
            return Task.failed(clientError);
        }
        List<Product> products = new ArrayList<>(productIds.size());
        for (ProductId productId : productIds) {
            String id = productId.getValue();
            Integer price = id == null ? null : RuStoreStandIn.prices.get(id);
            products.add(new Product(
                    productId,
                    new Title("Product " + id),
                    new Description("RuStore product " + id),
                    new Price(price != null ? price : RuStoreStandIn.DEFAULT_PRICE),
                    new Currency("RUB")));
        }
        return Task.completed(Collections.unmodifiableList(products));
    }
}
