// Stand-in for Google Play Billing (outside code, not served here): the controls a test uses, and
// the state shared by every BillingClient of the process, which plays the device's Play store:
// whether a purchase flow pays (unpaid by default), the connect answer, per-product prices, the
// country code, the owned (bought, not yet consumed) purchases, and the RSA key pair that signs
// purchases. Tests call reset() before each test; the key pair is generated once and kept.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class BillingStandIn {

    /** Price of a product that has no price set, $0.99. */
    public static final long DEFAULT_PRICE_MICROS = 990_000L;
    public static final String CURRENCY_CODE = "USD";
    public static final String DEFAULT_COUNTRY_CODE = "US";

    private static volatile boolean pay;
    private static volatile int connectResponse = BillingClient.BillingResponseCode.OK;
    private static volatile String countryCode = DEFAULT_COUNTRY_CODE;
    private static final Map<String, Long> PRICES = new HashMap<>();
    /** Owned purchases by purchase token, each with its product type. */
    private static final Map<String, Owned> OWNED = new LinkedHashMap<>();
    private static final AtomicLong ORDER_SEQUENCE = new AtomicLong();
    private static final Random RANDOM = new Random();
    private static KeyPair keyPair;

    private BillingStandIn() {
    }

    /** Whether the next purchase flows pay (true) or end USER_CANCELED (false, the default). */
    public static void setPay(boolean pays) {
        pay = pays;
    }

    /** The response code that startConnection answers; OK by default. */
    public static void setConnectResponse(int responseCode) {
        connectResponse = responseCode;
    }

    /** The price answered for productId, in micros of USD. */
    public static synchronized void setPrice(String productId, long priceAmountMicros) {
        PRICES.put(productId, priceAmountMicros);
    }

    /** The country code answered by getBillingConfigAsync; "US" by default. */
    public static void setCountryCode(String code) {
        countryCode = code;
    }

    /** The public key that verifies purchase signatures: X.509 encoded, Base64 on one line. */
    public static String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
    }

    /** The owned (bought, not yet consumed) purchases of both product types, oldest first. */
    public static synchronized List<Purchase> ownedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (Owned owned : OWNED.values()) {
            purchases.add(owned.purchase);
        }
        return purchases;
    }

    /** Back to the defaults: unpaid, connects OK, default prices, "US", nothing owned. */
    public static synchronized void reset() {
        pay = false;
        connectResponse = BillingClient.BillingResponseCode.OK;
        countryCode = DEFAULT_COUNTRY_CODE;
        PRICES.clear();
        OWNED.clear();
    }

    static boolean pays() {
        return pay;
    }

    static int connectResponse() {
        return connectResponse;
    }

    static String countryCode() {
        return countryCode;
    }

    static synchronized long priceMicros(String productId) {
        Long price = PRICES.get(productId);
        return price != null ? price : DEFAULT_PRICE_MICROS;
    }

    static String formatPrice(long priceAmountMicros) {
        return String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
    }

    static synchronized void addOwned(Purchase purchase, String productType) {
        OWNED.put(purchase.getPurchaseToken(), new Owned(purchase, productType));
    }

    /** Removes the owned purchase with this token; false when there is none. */
    static synchronized boolean consume(String purchaseToken) {
        return purchaseToken != null && OWNED.remove(purchaseToken) != null;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Owned owned : OWNED.values()) {
            if (owned.productType.equals(productType)) {
                purchases.add(owned.purchase);
            }
        }
        return purchases;
    }

    static synchronized boolean ownsAny(List<String> productIds) {
        for (Owned owned : OWNED.values()) {
            for (String productId : owned.purchase.getProducts()) {
                if (productIds.contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String nextOrderId() {
        long sequence = ORDER_SEQUENCE.incrementAndGet();
        synchronized (RANDOM) {
            return String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                    RANDOM.nextInt(10000), RANDOM.nextInt(10000), sequence % 100000);
        }
    }

    static String nextPurchaseToken() {
        return UUID.randomUUID().toString().replace("-", "") + "."
                + UUID.randomUUID().toString().replace("-", "");
    }

    /** SHA1withRSA signature of data (UTF-8), Base64 on one line. */
    static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keyPair().getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot sign purchase", e);
        }
    }

    private static synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("cannot generate RSA key pair", e);
            }
        }
        return keyPair;
    }

    private static final class Owned {
        final Purchase purchase;
        final String productType;

        Owned(Purchase purchase, String productType) {
            this.purchase = purchase;
            this.productType = productType;
        }
    }
}
