package net.talrolor.hesabyarman;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import net.talrolor.hesabyarman.util.IabHelper;
import net.talrolor.hesabyarman.util.IabResult;
import net.talrolor.hesabyarman.util.Inventory;
import net.talrolor.hesabyarman.util.Purchase;

/**
 * One object for several callback interfaces. Each method casts `target` when it runs, so a target
 * of the wrong type fails only then, with a ClassCastException.
 */
public final class MainActivityCallbacks implements
        IabHelper.OnConsumeFinishedListener,
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        ActivityResultCallback,
        IabHelper.OnIabSetupFinishedListener,
        p2.m_2 {

    public final Object target;

    public MainActivityCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, IabResult iabResult) {
        MainActivity.onPurchaseFinished((MainActivity) target, iabResult, purchase);
    }

    @Override
    public final void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        MainActivity.onInventoryReceived((MainActivity) target, iabResult, inventory);
    }

    @Override
    public final void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
        MainActivity.handlePurchaseResult((MainActivity) target, iabResult, purchase);
    }

    /**
     * The callback is implemented raw, so the result arrives as Object and is cast here.
     */
    @Override
    public final void onActivityResult(Object obj) {
        MainActivity.handleFileChooserResult((MainActivity) target, (ActivityResult) obj);
    }

    @Override
    public final void onIabSetupFinished(IabResult iabResult) {
        MainActivity.postResultOnUi((MainActivity) target, iabResult);
    }

    /**
     * Unlike the other methods, this one needs `target` to be a Runnable, not a MainActivity.
     */
    @Override
    public final void b(p2.n_2 loadingDialog) {
        MainActivity.dismissAndRun((Runnable) target, loadingDialog);
    }
}
