// Stand-in for the RuStore SDK (outside code, not served by any registry here): purchases and
// purchase availability. A purchase is unpaid (ProductPurchaseCancelled) unless a test has called
// RuStoreStandIn.setPay(true); a paid purchase answers a fresh purchase id and invoice id with the
// params' product id, order id and quantity (1 when none), the preferred purchase type, a
// consumable product type and sandbox true.
package ru.rustore.sdk.pay;

import java.util.Objects;
import java.util.UUID;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.Quantity;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SdkTheme;

public final class PurchaseInteractor {

    PurchaseInteractor() {
    }

    public Task<ProductPurchaseResult> purchase(ProductPurchaseParams params,
            PreferredPurchaseType preferredPurchaseType, SdkTheme sdkTheme) {
        Objects.requireNonNull(params, "params");
        Objects.requireNonNull(preferredPurchaseType, "preferredPurchaseType");
        Objects.requireNonNull(sdkTheme, "sdkTheme");
        Throwable clientError = RuStoreStandIn.clientError;
        if (clientError != null) {
            return Task.failed(clientError);
        }
        String purchaseError = RuStoreStandIn.purchaseError;
        if (purchaseError != null) {
            return Task.failed(new RuStorePaymentException.ProductPurchaseException(purchaseError));
        }
        String productId = params.getProductId() == null ? null : params.getProductId().getValue();
        if (!RuStoreStandIn.pay) {
            return Task.failed(new RuStorePaymentException.ProductPurchaseCancelled(
                    "Purchase of " + productId + " was cancelled by the user"));
        }
        Quantity quantity = params.getQuantity() != null ? params.getQuantity() : new Quantity(1);
        return Task.completed(new ProductPurchaseResult(
                new PurchaseId(UUID.randomUUID().toString()),
                params.getProductId(),
                new InvoiceId(UUID.randomUUID().toString()),
                params.getOrderId(),
                PurchaseType.valueOf(preferredPurchaseType.name()),
                ProductType.CONSUMABLE_PRODUCT,
                quantity,
                true));
    }

    public Task<PurchaseAvailabilityResult> getPurchaseAvailability() {
        Throwable clientError = RuStoreStandIn.clientError;
        if (clientError != null) {
            return Task.failed(clientError);
        }
        Throwable cause = RuStoreStandIn.unavailableCause;
        if (cause != null) {
            return Task.completed(new PurchaseAvailabilityResult.Unavailable(cause));
        }
        return Task.completed(new PurchaseAvailabilityResult.Available());
    }
}
