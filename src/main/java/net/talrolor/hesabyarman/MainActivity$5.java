package net.talrolor.hesabyarman;

import android.util.Log;

import net.talrolor.hesabyarman.util.IabHelper;
import net.talrolor.hesabyarman.util.IabResult;
import net.talrolor.hesabyarman.util.Inventory;
import net.talrolor.hesabyarman.util.Purchase;

/**
 * After the inventory query: if the stored product id is already owned it is consumed before
 * buying again; otherwise a purchase starts at once.
 */
class MainActivity$5 implements IabHelper.QueryInventoryFinishedListener {
    final MainActivity this$0;

    public MainActivity$5(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        try {
            final String tokenValueFromShared = this.this$0.getToken("myShenase");
            final String tokenValueFromShared2 = this.this$0.getToken("Authority");

            // A whitespace-only id counts as missing, and no billing call follows.
            if (tokenValueFromShared == null || tokenValueFromShared.trim().isEmpty()) {
                Log.e("Purchase", "شناسه پرداخت نال یا خالی است");
                return;
            }

            // A null inventory is treated as holding no earlier purchase.
            if (inventory != null && inventory.hasPurchase(tokenValueFromShared)) {
                final Purchase purchase = inventory.getPurchase(tokenValueFromShared);

                this.this$0.mhelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
                        // A new purchase starts only after the consume succeeds; on failure
                        // the consume error dialog shows and no purchase starts.
                        if (iabResult.isSuccess()) {
                            MainActivity$5.this.this$0.startPurchaseFlow(tokenValueFromShared, tokenValueFromShared2);
                        } else {
                            MainActivity$5.this.this$0.showPurchaseErrorDialog("❌ خطا در مصرف خرید قبلی");
                        }
                    }
                });

            } else {
                // The Authority value is passed on without the checks applied to myShenase.
                this.this$0.startPurchaseFlow(tokenValueFromShared, tokenValueFromShared2);
            }

        } catch (Exception e) {
            Log.e("Billing", "خطا در فرآیند خرید", e);
            // Routed through runOnUiThread so the toast shows on the main thread whichever thread
            // calls this listener.
            this.this$0.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity$5.this.this$0.showFancyToast("خطا در فرآیند خرید", R.drawable.ic_error);
                }
            });
        }
    }
}
