package net.talrolor.hesabyarman.cafebazaarbilling;

import net.talrolor.hesabyarman.util.Inventory;
import net.talrolor.hesabyarman.util.Purchase;

/**
 * Events of a CafebazaarBilling, all called on the main thread.
 */
public interface CafebazaarBillingListener {
    void onStartConnectingToBazaar();

    void onConnectedToBazaar();

    void onFailed(String errMessage);

    void onCancel();

    void onIabPurchaseFinished(Purchase purchase);

    void onQueryInventoryFinished(Inventory inventory);

    void onConsumeFinished();
}
