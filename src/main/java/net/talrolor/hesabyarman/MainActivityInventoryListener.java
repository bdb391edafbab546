/*
 * Handles the result of a billing inventory query for MainActivity. It reads the stored SKU and
 * authority tokens. If the inventory already holds that SKU, it consumes it and starts a new
 * purchase flow only once the consume completes. Otherwise it starts the flow at once. Any
 * exception in these steps is logged and shown as a toast.
 */
package net.talrolor.hesabyarman;

import android.util.Log;

import net.talrolor.hesabyarman.util.IabHelper;
import net.talrolor.hesabyarman.util.IabResult;
import net.talrolor.hesabyarman.util.Inventory;
import net.talrolor.hesabyarman.util.Purchase;

class MainActivityInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    final MainActivity activity;

    public MainActivityInventoryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        try {
            final String sku = activity.getToken("myShenase");
            final String authority = activity.getToken("Authority");

            // A null or blank SKU ends the callback with only a log entry, so no purchase flow
            // starts.
            if (sku == null || sku.trim().isEmpty()) {
                Log.e("Purchase", "شناسه پرداخت نال یا خالی است");
                return;
            }

            // A null inventory takes the else branch, just like one without this SKU, so the
            // purchase flow starts without a consume.
            if (inventory != null && inventory.hasPurchase(sku)) {
                final Purchase purchase = inventory.getPurchase(sku);

                activity.mhelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
                        // A new purchase starts only after the consume succeeds; on failure
                        // the consume error dialog shows and no purchase starts.
                        if (iabResult.isSuccess()) {
                            activity.startPurchaseFlow(sku, authority);
                        } else {
                            activity.showPurchaseErrorDialog("❌ خطا در مصرف خرید قبلی");
                        }
                    }
                });

            } else {
                activity.startPurchaseFlow(sku, authority);
            }

        } catch (Exception e) {
            Log.e("Billing", "خطا در فرآیند خرید", e);
            // The toast is posted through runOnUiThread, so it shows whichever thread this
            // callback runs on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showFancyToast("خطا در فرآیند خرید", R.drawable.ic_error);
                }
            });
        }
    }
}
