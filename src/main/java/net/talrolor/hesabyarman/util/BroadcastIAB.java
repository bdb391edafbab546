/*
 * connect registers a receiver for the reply actions and pings the store app, and the other
 * requests then go through sendAndWait. sendAndWait files a Reply in mPending under the reply
 * action, sends the broadcast and blocks on the Reply's latch. onNewBroadcastReceived removes that
 * Reply, stores the reply intent and releases the latch. dispose releases every waiting Reply. The
 * mPending monitor guards both the map and mReceiver, so registering, unregistering and sending
 * can't interleave.
 */
package net.talrolor.hesabyarman.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import net.talrolor.hesabyarman.util.communication.BillingSupportCommunication;
import net.talrolor.hesabyarman.util.communication.OnConnectListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the store app by broadcasts. Each request is sent to the store package with the
 * caller's package name; the store answers with a broadcast whose action is the request's action
 * plus REPLY_SUFFIX, carrying RESPONSE_CODE and the request's results as extras.
 *
 * Every request method blocks until the reply arrives or REPLY_TIMEOUT_SECONDS pass, so it must be
 * called off the main thread (replies are received on the main thread).
 */
class BroadcastIAB extends IAB implements IABReceiverCommunicator {
    // The broadcast protocol, all in one place.
    private static final String ACTION_PREFIX = BAZAAR_PACKAGE_NAME + ".iab.";
    /**
     * Each reply action is one of these six plus REPLY_SUFFIX, and registerReceiver listens for
     * exactly those six replies.
     */
    static final String ACTION_PING = ACTION_PREFIX + "PING";
    static final String ACTION_BILLING_SUPPORT = ACTION_PREFIX + "BILLING_SUPPORT";
    static final String ACTION_GET_PURCHASES = ACTION_PREFIX + "GET_PURCHASES";
    static final String ACTION_SKU_DETAILS = ACTION_PREFIX + "SKU_DETAILS";
    static final String ACTION_CONSUME = ACTION_PREFIX + "CONSUME";
    static final String ACTION_PURCHASE = ACTION_PREFIX + "PURCHASE";
    static final String REPLY_SUFFIX = ".REPLY";
    static final String EXTRA_PACKAGE_NAME = "packageName";
    static final String EXTRA_API_VERSION = "apiVersion";
    static final String EXTRA_ITEM_TYPE = "itemType";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    static final String EXTRA_CONTINUE_TOKEN = "continueToken";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_BUY_INTENT = "BUY_INTENT";
    /**
     * A request can block its calling thread for up to this many seconds.
     */
    private static final long REPLY_TIMEOUT_SECONDS = 10;

    /**
     * Keyed by reply action, so only one request per action can wait at a time.
     */
    private final Map<String, Reply> mPending = new HashMap<>();
    private Context mContext;
    private BroadcastReceiver mReceiver;

    /**
     * The latch has a count of 1; intent is set before the latch is released and is read only when
     * await returns true.
     */
    private static class Reply {
        final AbortableCountDownLatch latch = new AbortableCountDownLatch(1);
        Intent intent;
    }

    BroadcastIAB(IABLogger logger) {
        super(logger);
    }

    /**
     * Returns false at once when the store app is not installed. Otherwise pings it, reports the
     * outcome to the listener before returning, and returns true.
     */
    @Override
    public boolean connect(Context context, OnConnectListener listener) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which ends
            // the connect with false.
            context.getPackageManager().getPackageInfo(BAZAAR_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.logDebug("Store app " + BAZAAR_PACKAGE_NAME + " is not installed.");
            return false;
        }
        // The application context is kept for sending broadcasts and for unregistering later.
        mContext = context.getApplicationContext();
        // The receiver is registered before the ping goes out, so a fast reply is not missed.
        registerReceiver();
        if (sendAndWait(newRequest(ACTION_PING, mContext.getPackageName())) == null) {
            // After a failed ping the receiver is removed, so later requests return null at once
            // from sendAndWait.
            unregisterReceiver();
            listener.couldNotConnect();
        } else {
            logger.logDebug("Store app answered the ping.");
            listener.connected();
        }
        // Returns true even when the ping failed; only the listener tells the two outcomes apart.
        return true;
    }

    @Override
    public void isBillingSupported(int apiVersion, String packageName, BillingSupportCommunication listener) {
        Intent request = newRequest(ACTION_BILLING_SUPPORT, packageName);
        request.putExtra(EXTRA_API_VERSION, apiVersion);
        // The item type is always "inapp", whatever the caller wants.
        request.putExtra(EXTRA_ITEM_TYPE, "inapp");
        Intent reply = sendAndWait(request);
        // A null reply covers timeout, abort and a missing receiver alike.
        if (reply == null) listener.couldNotConnect();
        else listener.onBillingSupportResult(getResponseCodeFromIntent(reply));
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String itemType, Bundle querySkus) throws RemoteException {
        Intent request = newRequest(ACTION_SKU_DETAILS, packageName);
        request.putExtra(EXTRA_API_VERSION, apiVersion);
        request.putExtra(EXTRA_ITEM_TYPE, itemType);
        request.putExtras(querySkus);
        // With no reply, replyExtras throws RemoteException; otherwise the whole reply bundle,
        // including RESPONSE_CODE, goes to the caller.
        return replyExtras(sendAndWait(request));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String continueToken, String itemType) throws RemoteException {
        Intent request = newRequest(ACTION_GET_PURCHASES, packageName);
        request.putExtra(EXTRA_API_VERSION, apiVersion);
        request.putExtra(EXTRA_ITEM_TYPE, itemType);
        request.putExtra(EXTRA_CONTINUE_TOKEN, continueToken);
        return replyExtras(sendAndWait(request));
    }

    @Override
    public void consume(Context context, Purchase itemInfo) throws IabException {
        // The type is checked before the token, so a purchase of type "subs" fails with -1010 even
        // when it has a token.
        if (!"inapp".equals(itemInfo.getItemType())) {
            throw new IabException(-1010, "Items of type '" + itemInfo.getItemType() + "' can't be consumed.");
        }
        String token = itemInfo.getToken();
        String sku = itemInfo.getSku();
        if (token == null || token.isEmpty()) {
            logger.logError("Can't consume " + sku + ". No token.");
            throw new IabException(-1007, "Purchase is missing token for sku: " + sku);
        }
        logger.logDebug("Consuming sku: " + sku + ", token: " + token);
        Intent request = newRequest(ACTION_CONSUME, context.getPackageName());
        // apiVersion here is the field inherited from IAB, not a parameter.
        request.putExtra(EXTRA_API_VERSION, apiVersion);
        request.putExtra(EXTRA_TOKEN, token);
        Intent reply = sendAndWait(request);
        if (reply == null) throw new IabException(-1001, "No reply while consuming sku " + sku);
        int response = getResponseCodeFromIntent(reply);
        // Any non-zero response code from the store is passed on as the exception's code.
        if (response != 0) throw new IabException(response, "Error consuming sku " + sku);
        logger.logDebug("Successfully consumed sku: " + sku);
    }

    /**
     * Asks the store for a buy intent and starts it on the activity's UI thread. Failures before
     * the store's activity starts go to the listener; its result arrives by handleActivityResult.
     */
    @Override
    public void launchPurchaseFlow(Context context, Activity act, String sku, String itemType, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        // Both are stored in fields inherited from IAB before the request is sent, even when the
        // request then fails.
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        logger.logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Intent request = newRequest(ACTION_PURCHASE, context.getPackageName());
        request.putExtra(EXTRA_API_VERSION, apiVersion);
        request.putExtra(EXTRA_SKU, sku);
        request.putExtra(EXTRA_ITEM_TYPE, itemType);
        request.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        Intent reply = sendAndWait(request);
        if (reply == null) {
            listener.onIabPurchaseFinished(new IabResult(-1001, "No reply to the buy request."), null);
            return;
        }
        int response = getResponseCodeFromIntent(reply);
        if (response != 0) {
            logger.logError("Unable to buy item, Error response: " + IabHelper.getResponseDesc(response));
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent buyIntent = reply.getParcelableExtra(EXTRA_BUY_INTENT);
        if (buyIntent == null) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Reply has no buy intent."), null);
            return;
        }
        // startIntentSenderForResult runs on the UI thread, because this method is called off it;
        // a send failure is therefore reported to the listener on the UI thread.
        act.runOnUiThread(() -> {
            try {
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                logger.logError("SendIntentException while launching purchase flow for sku " + sku);
                listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
            }
        });
    }

    /** Stops listening and releases every waiting request. */
    @Override
    public void dispose(Context context) {
        // Unregistering first stops new replies, and aborting the latches then frees blocked
        // threads at once, so they don't wait out the full timeout.
        super.dispose(context);
        unregisterReceiver();
        synchronized (mPending) {
            for (Reply reply : mPending.values()) reply.latch.abort();
            mPending.clear();
        }
    }

    @Override
    public void onNewBroadcastReceived(Intent intent) {
        Reply reply;
        synchronized (mPending) {
            // Removing under the lock completes a request at most once; a second reply with the
            // same action finds nothing and is logged as unexpected.
            reply = mPending.remove(intent.getAction());
        }
        if (reply == null) {
            logger.logWarn("Unexpected broadcast: " + intent.getAction());
            return;
        }
        // Extras are read by getResponseCodeFromIntent, so a reply always has a bundle.
        if (intent.getExtras() == null) intent.putExtras(new Bundle());
        // The intent is stored before countDown, so a waiter released by the latch reads the
        // reply.
        reply.intent = intent;
        reply.latch.countDown();
    }

    private Intent newRequest(String action, String packageName) {
        Intent request = new Intent(action);
        // setPackage limits delivery of the request to the store package.
        request.setPackage(BAZAAR_PACKAGE_NAME);
        request.putExtra(EXTRA_PACKAGE_NAME, packageName);
        return request;
    }

    /** Sends the request and returns the reply, or null on timeout, abort or when not connected. */
    private Intent sendAndWait(Intent request) {
        // For example, a ping waits for ACTION_PING + ".REPLY".
        String replyAction = request.getAction() + REPLY_SUFFIX;
        Reply reply = new Reply();
        synchronized (mPending) {
            // This check shares the lock with registerReceiver and unregisterReceiver, so a
            // request is never filed while the receiver is being removed.
            if (mReceiver == null) {
                logger.logWarn("Not connected, " + request.getAction() + " not sent.");
                return null;
            }
            Reply older = mPending.put(replyAction, reply);
            // An earlier waiter for the same action is released; since its intent was never set,
            // it returns null.
            if (older != null) older.latch.abort();
        }
        // The Reply is filed before sending, so a reply that arrives at once still finds it.
        // Sending happens outside the lock, so the main-thread receiver can take the lock.
        mContext.sendBroadcast(request);
        try {
            if (reply.latch.await(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS)) return reply.intent;
            logger.logWarn("No reply to " + request.getAction() + " in " + REPLY_TIMEOUT_SECONDS + " s.");
        } catch (InterruptedException e) {
            logger.logWarn("Wait for " + request.getAction() + " was aborted.");
        } finally {
            synchronized (mPending) {
                // Only this request's own Reply is removed. If a newer request with the same
                // action has replaced it, the newer entry stays in place.
                if (mPending.get(replyAction) == reply) mPending.remove(replyAction);
            }
        }
        return null;
    }

    private Bundle replyExtras(Intent reply) throws RemoteException {
        // A missing reply becomes RemoteException, so callers of getSkuDetails and getPurchases
        // see it as a failed remote call.
        if (reply == null) throw new RemoteException();
        return reply.getExtras();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_PING, ACTION_BILLING_SUPPORT, ACTION_GET_PURCHASES,
                ACTION_SKU_DETAILS, ACTION_CONSUME, ACTION_PURCHASE}) {
            filter.addAction(action + REPLY_SUFFIX);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNewBroadcastReceived(intent);
            }
        };
        synchronized (mPending) {
            // When already registered, the new receiver is dropped unused, so repeated connect
            // calls register only once.
            if (mReceiver != null) return;
            // The replies come from the store app, so the receiver must be exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            else mContext.registerReceiver(receiver, filter);
            mReceiver = receiver;
        }
    }

    private void unregisterReceiver() {
        synchronized (mPending) {
            if (mReceiver == null) return;
            // Setting mReceiver to null under the lock makes every later sendAndWait return null
            // without sending.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
