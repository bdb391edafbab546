/*
 * Wraps the store's in-app billing back end behind four asynchronous calls: setup, inventory
 * query, consume and purchase. Each call is handed to one single-thread executor, so requests run
 * one at a time in the order they were made. Every outcome returns to its listener through post,
 * which runs it on the main thread and drops it once the back end reports itself disposed.
 * startSetup must succeed first, because it sets the back end's mSetupDone flag, which isReady
 * checks before every other call. A purchase is finished by handleActivityResult, matched by the
 * request code and the mPurchasing flag that launchPurchaseFlow sets.
 */
package net.talrolor.hesabyarman.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import net.talrolor.hesabyarman.util.communication.BillingSupportCommunication;
import net.talrolor.hesabyarman.util.communication.OnConnectListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-app billing through the store app. The store is reached by an IAB back end; every request
 * runs in turn on one background thread and each listener is called on the main thread. Once
 * dispose() is called, no listener is called any more.
 */
public class IabHelper {
    /**
     * Item type passed to the back end with every request, and the bundle keys that queryPurchases
     * reads from each owned-items reply.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Only the application context of ctx is kept, so the helper holds no reference to the
     * activity or service that created it.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    private final IABLogger logger = new IABLogger();
    /**
     * Back end that every request goes through; its mSetupDone flag, apiVersion and disposed()
     * state are read directly here, and it shares this helper's logger.
     */
    private final IAB mIab = new BroadcastIAB(logger);
    /**
     * One worker thread, so queued requests run strictly one after another; dispose() shuts it
     * down.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the caller's thread when a purchase starts and cleared from the worker or main
     * thread, hence volatile; handleActivityResult acts only while it is true.
     */
    private volatile boolean mPurchasing = false;
    /**
     * Request code of the pending purchase, compared in handleActivityResult.
     */
    private volatile int mRequestCode;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        logger.enableDebugLogging(enable);
    }

    /**
     * Connects to the store app and checks that it supports billing. Fails with response 3 when
     * the store app is not installed or does not answer.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logger.logDebug("Starting in-app billing setup.");
        // Connecting happens on the worker thread, and every branch below reports through post, so
        // the listener always runs on the main thread.
        mExecutor.execute(() -> {
            boolean started = mIab.connect(mContext, new OnConnectListener() {
                @Override
                public void connected() {
                    // Billing support is checked only after the store app is reached, using the
                    // back end's API version and this app's package name.
                    mIab.isBillingSupported(mIab.apiVersion, mContext.getPackageName(), new BillingSupportCommunication() {
                        @Override
                        public void onBillingSupportResult(int response) {
                            // Any non-zero answer is passed on as the result code; for example, 3
                            // gives a result whose message ends with 3:Billing Unavailable.
                            if (response != 0) {
                                post(() -> listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support.")));
                                return;
                            }
                            // Set before success is posted, so isReady already passes when the
                            // listener makes its first query.
                            mIab.mSetupDone = true;
                            logger.logDebug("In-app billing version 3 supported for " + mContext.getPackageName());
                            post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
                        }

                        @Override
                        public void couldNotConnect() {
                            post(() -> listener.onIabSetupFinished(new IabResult(-1001, "No answer to the billing support check.")));
                        }
                    });
                }

                @Override
                public void couldNotConnect() {
                    post(() -> listener.onIabSetupFinished(new IabResult(3, "Store app did not answer.")));
                }
            });
            // connect returning false means no attempt was made, so neither callback above will
            // report; the failure is posted here instead.
            if (!started) post(() -> listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device.")));
        });
    }

    /** Queries the owned in-app items. The inventory is null when the result is a failure. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // The readiness check runs on the caller's thread, yet the failure is still posted, so the
        // listener is never called from inside this method.
        if (!isReady("queryInventory")) {
            post(() -> listener.onQueryInventoryFinished(notSetUp(), null));
            return;
        }
        mExecutor.execute(() -> {
            IabResult result;
            Inventory inv = null;
            // inv is assigned only after queryPurchases returns, so every failure branch leaves it
            // null; an IabException keeps its own code, such as the store's response code raised
            // in queryPurchases.
            try {
                inv = queryPurchases();
                result = new IabResult(0, "Inventory refresh successful.");
            } catch (IabException e) {
                result = e.getResult();
            } catch (RemoteException e) {
                result = new IabResult(-1001, "Remote exception while refreshing inventory.");
            } catch (JSONException | RuntimeException e) {
                result = new IabResult(-1002, "Bad response while refreshing inventory.");
            }
            // Copies the results into effectively final locals that the lambda can capture.
            IabResult finalResult = result;
            Inventory finalInv = inv;
            post(() -> listener.onQueryInventoryFinished(finalResult, finalInv));
        });
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (!isReady("consume")) {
            post(() -> listener.onConsumeFinished(purchase, notSetUp()));
            return;
        }
        mExecutor.execute(() -> {
            IabResult result;
            try {
                // Back end failures arrive as IabException carrying their own result; any other
                // runtime error becomes -1002.
                mIab.consume(mContext, purchase);
                result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
            } catch (IabException e) {
                result = e.getResult();
            } catch (RuntimeException e) {
                result = new IabResult(-1002, "Bad response while consuming sku " + purchase.getSku());
            }
            IabResult finalResult = result;
            post(() -> listener.onConsumeFinished(purchase, finalResult));
        });
    }

    /**
     * Starts buying an in-app item. The outcome reaches the listener, after the store's activity
     * has returned through handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Every outcome, including the early not-ready one, goes through this wrapper, which
        // clears mPurchasing before posting to the listener so that a later handleActivityResult
        // is ignored.
        OnIabPurchaseFinishedListener onMain = (result, purchase) -> {
            mPurchasing = false;
            post(() -> listener.onIabPurchaseFinished(result, purchase));
        };
        if (!isReady("launchPurchaseFlow")) {
            onMain.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        // Request code and flag are set before the request is queued, so a result that arrives as
        // soon as the store's activity returns is already matched.
        mRequestCode = requestCode;
        mPurchasing = true;
        mExecutor.execute(() -> {
            try {
                // The back end reports the purchase through onMain, which it receives here.
                mIab.launchPurchaseFlow(mContext, act, sku, ITEM_TYPE_INAPP, requestCode, onMain, extraData);
            } catch (RuntimeException e) {
                // A runtime error while starting the flow ends it at once with -1002 and clears
                // the pending flag.
                onMain.onIabPurchaseFinished(new IabResult(-1002, "Bad response to the buy request."), null);
            }
        });
    }

    /**
     * Returns false, doing nothing, unless a purchase flow is waiting for this request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: with mRequestCode 10001, a result for request code 10002 returns false, and so
        // does any result that arrives after the flow has finished.
        if (!mPurchasing || requestCode != mRequestCode) return false;
        // Cleared before delegating, so a second delivery of the same result is rejected.
        mPurchasing = false;
        // The back end receives the public key along with the store's answer.
        return mIab.handleActivityResult(requestCode, resultCode, data, mSignatureBase64);
    }

    public void dispose() {
        logger.logDebug("Disposing.");
        // The pending flag is cleared first, so an activity result that arrives later is refused.
        mPurchasing = false;
        mIab.dispose(mContext);
        // shutdownNow interrupts the running request and discards queued ones; callbacks that were
        // already posted meet the disposed() check in post.
        mExecutor.shutdownNow();
    }

    /**
     * Gives the text that IabResult appends to its messages; any code not listed, for example 42,
     * gives 42:Unknown.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Service Unavailable";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case -1000: return "-1000:Error";
            case -1001: return "-1001:Remote exception during initialization";
            case -1002: return "-1002:Bad response received";
            case -1003: return "-1003:Purchase signature verification failed";
            case -1004: return "-1004:Send intent failed";
            case -1005: return "-1005:User cancelled";
            case -1006: return "-1006:Unknown purchase response";
            case -1007: return "-1007:Missing token";
            case -1008: return "-1008:Unknown error";
            case -1009: return "-1009:Subscriptions not available";
            case -1010: return "-1010:Invalid consumption attempt";
            default: return code + ":Unknown";
        }
    }

    /** Reads every page of owned in-app items; purchases whose signature fails are left out. */
    private Inventory queryPurchases() throws IabException, RemoteException, JSONException {
        // Owned purchases are read page by page: the first request carries no continuation token,
        // and each reply may name the token for the next page.
        Inventory inv = new Inventory();
        String continueToken = null;
        do {
            Bundle owned = mIab.getPurchases(mIab.apiVersion, mContext.getPackageName(), continueToken, ITEM_TYPE_INAPP);
            // A non-zero response ends the whole query with that code, which queryInventoryAsync
            // passes on unchanged.
            int response = mIab.getResponseCodeFromBundle(owned);
            if (response != 0) throw new IabException(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures are paired by index, so both lists must exist and be the same
            // length; for example, 3 purchases with 2 signatures fail with -1002.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                throw new IabException(-1002, "Owned items reply lacks the purchase data or signatures.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                String data = dataList.get(i);
                String signature = signatureList.get(i);
                // A purchase whose signature does not verify against the public key is logged and
                // skipped, not treated as a failed query.
                if (Security.verifyPurchase(mSignatureBase64, data, signature)) {
                    // Purchase throws JSONException on data that does not parse, which fails the
                    // whole query with -1002; a later purchase with the same product id replaces
                    // an earlier one in the inventory.
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data, signature));
                } else {
                    logger.logWarn("Purchase signature verification failed, purchase left out: " + data);
                }
            }
            // A missing or empty token ends the loop after this page.
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && !continueToken.isEmpty());
        return inv;
    }

    private boolean isReady(String operation) {
        // Ready means setup succeeded and the back end is not disposed; otherwise the call is
        // logged as an error and the caller reports code 3.
        if (mIab.mSetupDone && !mIab.disposed()) return true;
        logger.logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
        return false;
    }

    private IabResult notSetUp() {
        return new IabResult(3, "IAB helper is not set up.");
    }

    /** Runs the callback on the main thread, unless the helper is disposed by then. */
    private void post(Runnable callback) {
        // The disposed check runs when the main thread executes the callback, not when it is
        // posted, so a callback queued before dispose() is still dropped.
        mMainHandler.post(() -> {
            if (!mIab.disposed()) callback.run();
        });
    }
}
