/*
 * Builder gathers the activity, RSA key and listener, and build() constructs the billing object,
 * which creates the IabHelper and starts setup at once. purchase, queryInventoryAsync and
 * consumePurchase each wrap their IabHelper call in whenSetUp, which queues it in mWaiting until
 * onSetupFinished records the setup result. Each IabResult is turned into exactly one listener
 * callback. The activity must forward onActivityResult here and call onDestroy when it goes away.
 */
package net.talrolor.hesabyarman.cafebazaarbilling;

import android.app.Activity;
import android.content.Intent;

import net.talrolor.hesabyarman.util.IabHelper;
import net.talrolor.hesabyarman.util.IabResult;
import net.talrolor.hesabyarman.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing with Cafe Bazaar over IabHelper. Setup starts when it is built; requests made before
 * setup has finished wait for it, and fail with the setup's message when setup fails.
 */
public class CafebazaarBilling {
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * onPurchaseFinished checks this response before the general failure test, so a cancelled
     * purchase reaches onCancel and not onFailed.
     */
    private static final int USER_CANCELED = -1005;

    private final Activity mActivity;
    private final IabHelper mHelper;
    private final CafebazaarBillingListener mListener;
    private final List<Runnable> mWaiting = new ArrayList<>();
    /**
     * Null means setup is still running; whenSetUp reads null as "queue the request".
     */
    private IabResult mSetupResult;

    private CafebazaarBilling(Builder builder) {
        mActivity = builder.activity;
        mListener = builder.listener;
        mHelper = new IabHelper(mActivity, builder.rsaKey);
        // A Builder built without setBillingListener leaves mListener null, so this call throws
        // NullPointerException.
        mListener.onStartConnectingToBazaar();
        mHelper.startSetup(this::onSetupFinished);
    }

    public void purchase(String sku) {
        // The developer payload is always the empty string.
        whenSetUp(() -> mHelper.launchPurchaseFlow(mActivity, sku, PURCHASE_REQUEST_CODE, this::onPurchaseFinished, ""));
    }

    public void queryInventoryAsync() {
        whenSetUp(() -> mHelper.queryInventoryAsync((result, inventory) -> {
            if (result.isFailure()) mListener.onFailed(result.getMessage());
            else mListener.onQueryInventoryFinished(inventory);
        }));
    }

    public void consumePurchase(Purchase purchase) {
        whenSetUp(() -> mHelper.consumeAsync(purchase, (consumed, result) -> {
            if (result.isFailure()) mListener.onFailed(result.getMessage());
            else mListener.onConsumeFinished();
        }));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase started with PURCHASE_REQUEST_CODE gets its result only through this
        // forwarded call.
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // The queue is emptied first, so requests still waiting are dropped and never run if setup
        // finishes later.
        mWaiting.clear();
        mHelper.dispose();
    }

    private void onSetupFinished(IabResult result) {
        mSetupResult = result;
        if (result.isSuccess()) mListener.onConnectedToBazaar();
        else mListener.onFailed(result.getMessage());
        // The queue is copied and cleared before any request runs. On failure queued requests are
        // dropped without each getting its own onFailed: two waiting purchases after a failed
        // setup give one onFailed and no purchase.
        List<Runnable> waiting = new ArrayList<>(mWaiting);
        mWaiting.clear();
        if (result.isSuccess()) {
            for (Runnable request : waiting) request.run();
        }
    }

    private void onPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.getResponse() == USER_CANCELED) mListener.onCancel();
        else if (result.isFailure()) mListener.onFailed(result.getMessage());
        else mListener.onIabPurchaseFinished(purchase);
    }

    /** Runs the request now if setup succeeded, later if it is still running. */
    private void whenSetUp(Runnable request) {
        // Null queues the request, success runs it now, and a failed setup answers every later
        // request with the setup's message.
        if (mSetupResult == null) mWaiting.add(request);
        else if (mSetupResult.isSuccess()) request.run();
        else mListener.onFailed(mSetupResult.getMessage());
    }

    public static class Builder {
        private final Activity activity;
        private String rsaKey;
        private CafebazaarBillingListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRsaKey(String rsaKey) {
            this.rsaKey = rsaKey;
            return this;
        }

        public Builder setBillingListener(CafebazaarBillingListener listener) {
            this.listener = listener;
            return this;
        }

        public CafebazaarBilling build() {
            return new CafebazaarBilling(this);
        }
    }
}
