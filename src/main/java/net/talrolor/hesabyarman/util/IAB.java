/*
 * Abstract base for an in-app billing connection. Subclasses supply connecting, the support check,
 * SKU-detail and purchase queries, launching a purchase and consuming one. The base keeps the
 * shared flags and reads response codes out of a Bundle or an Intent. It also turns a purchase
 * activity's returned Intent into an IabResult, which it hands to mPurchaseListener. dispose
 * clears mSetupDone and sets mDisposed, which disposed() then reports.
 */
package net.talrolor.hesabyarman.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import net.talrolor.hesabyarman.util.communication.BillingSupportCommunication;
import net.talrolor.hesabyarman.util.communication.OnConnectListener;

import org.json.JSONException;

public abstract class IAB {
    /**
     * Protected and static, so every subclass reads the same package name value.
     */
    protected static String BAZAAR_PACKAGE_NAME = "com.farsitel.bazaar";
    /**
     * Receives the outcome of handleActivityResult. Every branch checks it for null before
     * calling, so with no listener the result is simply dropped.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;
    int apiVersion = 3;
    boolean mSubscriptionsSupported = false;
    /**
     * dispose sets this false and mDisposed true. Nothing in this class sets mDisposed back, so
     * disposed() keeps returning true after that.
     */
    boolean mSetupDone = false;
    boolean mDisposed = false;
    /**
     * Item type passed to the Purchase constructor when a successful result arrives, so it must
     * describe the purchase currently in flight.
     */
    String mPurchasingItemType;
    IABLogger logger;

    public IAB(IABLogger logger) {
        this.logger = logger;
    }

    public abstract void isBillingSupported(int apiVersion, String packageName, BillingSupportCommunication listener);

    public abstract boolean connect(Context context, OnConnectListener listener);

    public void dispose(Context context) {
        mSetupDone = false;
        mDisposed = true;
    }

    public boolean disposed() {
        return mDisposed;
    }

    /**
     * Both hooks are empty here and subclasses may override them. handleActivityResult calls
     * flagEndAsync before any other step, so an override runs before any listener callback.
     */
    public void flagStartAsync(String refresh) {

    }

    public void flagEndAsync() {

    }

    public abstract void launchPurchaseFlow(Context mContext, Activity act, String sku, String itemType, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData);

    public abstract Bundle getSkuDetails(int apiVersion, String packageName, String itemType, Bundle querySkus) throws RemoteException;

    public abstract Bundle getPurchases(int apiVersion, String packageName, String continueToken, String itemType) throws RemoteException;

    /**
     * Reads RESPONSE_CODE from the bundle. A missing key yields 0, an Integer is returned as is,
     * and a Long is narrowed to int. Any other type is logged and then thrown as a
     * RuntimeException. Example: a Long 3 comes back as 3.
     */
    public int getResponseCodeFromBundle(Bundle bundle){
        Object purchaseResponse = bundle.get("RESPONSE_CODE");
        if(purchaseResponse == null) {
            logger.logDebug("Bundle with null response code, assuming OK (known issue)");
            return 0;
        }
        else if(purchaseResponse instanceof Integer) return ((Integer) purchaseResponse).intValue();
        else if(purchaseResponse instanceof Long){
            // The narrowing keeps only the low 32 bits, so 4294967297L would become 1.
            return (int) (long)(Long) purchaseResponse;
        }
        else {
            logger.logError("Unexpected type for bundle response code.");
            logger.logError(purchaseResponse.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + purchaseResponse.getClass().getName());
        }
    }

    /**
     * Same rules as getResponseCodeFromBundle, applied to the intent's extras. The only difference
     * is that a missing code is logged as an error instead of a debug message.
     */
    public int getResponseCodeFromIntent(Intent intent){
        Object responseCode = intent.getExtras().get("RESPONSE_CODE");
        if (responseCode == null){
            logger.logError("Intent with no response code, assuming OK (known issue)");
            return 0;}
        else if(responseCode instanceof Integer) return (Integer) responseCode;
        else if((responseCode instanceof Long)) return (int) (long)(Long)responseCode;
        else{
            logger.logError("Unexpected type for intent response code.");
            logger.logError(responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Always returns true. Each path reports exactly one IabResult to the listener, if one is set.
     * The purchase object accompanies the result only on success or on a signature failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, String base64EncodedPublicKey) {
            flagEndAsync();
            if (data == null) {
                logger.logError("Null data in IAB activity result.");
                IabResult result = new IabResult(-1002, "Null data in IAB result");
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
                return true;
            }

            // The response code is read before branching, so the cancel and failure branches can
            // include it in their logs.
            int responseCode = getResponseCodeFromIntent(data);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Example: resultCode RESULT_OK with responseCode 0 takes the success path. RESULT_OK
            // with responseCode 1 falls to the next branch, which reports 1 itself as the result
            // code.
            if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                logger.logDebug("Successful resultcode from purchase activity.");
                logger.logDebug("Purchase data: " + purchaseData);
                logger.logDebug("Data signature: " + dataSignature);
                logger.logDebug("Extras: " + data.getExtras());
                logger.logDebug("Expected item type: " + mPurchasingItemType);

                // Parsing and signature verification both need these two strings. If either is
                // missing, -1008 is reported with no purchase.
                if (purchaseData == null || dataSignature == null) {
                    logger.logError("BUG: either purchaseData or dataSignature is null.");
                    logger.logDebug("Extras: " + data.getExtras().toString());
                    IabResult result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                    if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
                    return true;
                }

                Purchase purchase = null;
                try {
                    // A JSONException from anywhere in this block is caught below and reported as
                    // -1002 with no purchase.
                    purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                    String sku = purchase.getSku();

                    // Verify signature
                    if (!Security.verifyPurchase(base64EncodedPublicKey, purchaseData, dataSignature)) {
                        logger.logError("Purchase signature verification FAILED for sku " + sku);
                        IabResult result = new IabResult(-1003, "Signature verification failed for sku " + sku);
                        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
                        return true;
                    }
                    logger.logDebug("Purchase signature successfully verified.");
                } catch (JSONException e) {
                    logger.logError("Failed to parse purchase data.");
                    e.printStackTrace();
                    IabResult result = new IabResult(-1002, "Failed to parse purchase data.");
                    if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
                    return true;
                }
                // Reached only after parsing and verification both succeed. Reports code 0
                // together with the purchase.
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            } else if (resultCode == Activity.RESULT_OK) {
                // result code was OK, but in-app billing response was not OK.
                logger.logDebug("Result code was OK but in-app billing response was not OK: " + IabHelper.getResponseDesc(responseCode));
                if (mPurchaseListener != null) {
                    IabResult result = new IabResult(responseCode, "Problem purchashing item.");
                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                logger.logDebug("Purchase canceled - Response: " + IabHelper.getResponseDesc(responseCode));
                IabResult result = new IabResult(-1005, "User canceled.");
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
            } else{
                logger.logError("Purchase failed. Result code: " + Integer.toString(resultCode)
                        + ". Response: " + IabHelper.getResponseDesc(responseCode) );
                IabResult result = new IabResult(-1006, "Unknown purchase response.");
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
            }
            return true;
    }

    public abstract void consume(Context context, Purchase itemInfo) throws IabException;
}
