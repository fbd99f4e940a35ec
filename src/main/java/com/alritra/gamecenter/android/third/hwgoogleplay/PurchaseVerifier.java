package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Checks a purchase's signature (SHA1withRSA over its JSON) with the app's Google Play public key,
 * Base64 in meta-data alritra_google_public_key.
 */
public class PurchaseVerifier {
    private final String purchaseJson;
    private final String signature;

    public PurchaseVerifier(String purchaseJson, String signature) {
        this.purchaseJson = purchaseJson;
        this.signature = signature;
    }

    /**
     * False when the key, the JSON or the signature is missing, or the signature does not match.
     */
    public boolean doVerify() {
        String key = SDKWrapper.getInstance().getStringData("alritra_google_public_key");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(purchaseJson) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            SDKLog.e("PurchaseVerifier: " + e.getMessage());
            return false;
        }
    }
}
