/*
 * Copies a Play Billing ProductDetails into a flat object under the game's own product id and the
 * pay type the caller passes. The constructor first fills the identity fields, then takes the
 * price from one source: the one-time offer when present, otherwise the first subscription offer's
 * first pricing phase, which also supplies offerToken. When neither kind of offer exists, the
 * price fields keep their defaults: null strings and zero micros.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.android.billingclient.api.ProductDetails;

/**
 * A Google product's details under our product id, as the game gets them (Gson JSON). A
 * subscription shows its first offer, whose token the game passes back to buy it.
 */
public class OurSkuDetails {
    private final String ourProductId;
    private final String sku;
    private final String type;
    private final String payType;
    private final String title;
    private final String description;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String offerToken;

    public OurSkuDetails(String ourProductId, ProductDetails details, String payType) {
        this.ourProductId = ourProductId;
        this.sku = details.getProductId();
        this.type = details.getProductType();
        this.payType = payType;
        this.title = details.getTitle();
        this.description = details.getDescription();
        // A one-time offer wins even when subscription offers also exist, and offerToken then
        // stays null.
        if (details.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            setPrice(offer.getFormattedPrice(), offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
        } else if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
            // Only the first offer and its first pricing phase are read; later offers and later
            // phases are ignored. So a subscription whose first phase differs from its later ones
            // shows the first phase's price.
            ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(0);
            ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
            offerToken = offer.getOfferToken();
            setPrice(phase.getFormattedPrice(), phase.getPriceAmountMicros(), phase.getPriceCurrencyCode());
        }
    }

    /**
     * Private, so the three price fields are always set together from the same offer or phase.
     */
    private void setPrice(String price, long priceAmountMicros, String priceCurrencyCode) {
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getOurProductId() {
        return ourProductId;
    }

    public String getSku() {
        return sku;
    }
}
