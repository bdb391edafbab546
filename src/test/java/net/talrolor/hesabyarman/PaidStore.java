/*
 * A fake billing store that sells to a user who pays. It signs every purchase with an RSA key the
 * tests also know, so the app's signature checks pass. Each answer first runs StoreApp's own
 * answer, then logs the request and adjusts the reply. GET_PURCHASES can report one owned item
 * under token "t1", and a buy always yields token "t2". CONSUME succeeds only for a token still in
 * the sold set, and the request named by refused is answered with code 6.
 */
package net.talrolor.hesabyarman;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import store.StoreApp;

/**
 * Tests only: the store for a user who pays. It signs what it sells with signer (KEY is the app's
 * key for KEYS) and answers the request named refused with an error.
 */
public class PaidStore extends StoreApp {
    /**
     * Generated once per test run and shared by every PaidStore, so KEY and signer agree unless a
     * test reassigns signer.
     */
    public static final KeyPair KEYS = keys();
    /**
     * The public key's standard X.509 encoding in Base64, as the app expects its store key.
     */
    public static final String KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    /**
     * Not final, so a test can swap in another private key and the signatures will no longer match
     * KEY.
     */
    PrivateKey signer = KEYS.getPrivate();
    final String owned;
    String refused;
    /**
     * One entry per answered request, the name followed by " token" when the request carries one,
     * e.g. "CONSUME t1" or "GET_PURCHASES".
     */
    final List<String> requests = new ArrayList<>();
    /**
     * Tokens handed out and not yet consumed; a token can be consumed only once.
     */
    private final Set<String> sold = new HashSet<>();

    /** owned: the product id the user already has, or null. */
    PaidStore(String owned) {
        this.owned = owned;
    }

    public static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 1024-bit key keeps generation quick; a missing algorithm fails the test as an
            // AssertionError.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    public static String purchase(String sku, String token) {
        // For example, sku "gold" and token "t1" give {"productId":"gold","purchaseToken":"t1"}.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    public static String sign(PrivateKey key, String data) {
        try {
            // SHA1withRSA over the UTF-8 bytes of data, then Base64, the same form as the
            // signature lists in replies.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void answer(String name, Intent request, Intent reply) {
        // Runs first, because the lines below add to the lists already in reply and overwrite
        // RESPONSE_CODE.
        super.answer(name, request, reply);
        String token = request.getStringExtra("token");
        requests.add(name + (token != null ? " " + token : ""));
        if (name.equals("GET_PURCHASES") && owned != null) {
            sold.add("t1");
            // Data and signature are added in step, so index i of one list matches index i of the
            // other.
            reply.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST").add(purchase(owned, "t1"));
            reply.getStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST").add(sign(signer, purchase(owned, "t1")));
        }
        // remove() is true only the first time, so a second CONSUME of "t1" leaves the code as the
        // earlier steps set it.
        if (name.equals("CONSUME") && sold.remove(token)) reply.putExtra("RESPONSE_CODE", 0);
        // Checked last, so a refused CONSUME is answered with 6 even when the token was sold.
        if (name.equals(refused)) reply.putExtra("RESPONSE_CODE", 6);
    }

    @Override
    protected int buyResult(Intent buy, Intent data) {
        // Each buy uses token "t2" and marks it sold, so a following CONSUME of "t2" succeeds
        // once.
        String purchase = purchase(buy.getStringExtra("sku"), "t2");
        sold.add("t2");
        data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", sign(signer, purchase));
        return Activity.RESULT_OK;
    }
}
