/*
 * Adapts the billing helper's setup, inventory, purchase and consume callbacks, an activity-result
 * callback and a dialog click to MainActivity methods, so one object can fill several listener
 * slots. Five of the six callbacks cast target to MainActivity, while onClick treats target as a
 * Runnable. An instance therefore serves either the MainActivity roles or the dialog role, and
 * using it in the other role throws ClassCastException.
 */
package net.talrolor.hesabyarman;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.talrolor.hesabyarman.util.IabHelper;
import net.talrolor.hesabyarman.util.IabResult;
import net.talrolor.hesabyarman.util.Inventory;
import net.talrolor.hesabyarman.util.Purchase;

public final class MainActivityCallbacks implements
        IabHelper.OnConsumeFinishedListener,
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        ActivityResultCallback,
        IabHelper.OnIabSetupFinishedListener,
        SweetAlertDialog.OnSweetClickListener {

    public final Object target;

    public MainActivityCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, IabResult iabResult) {
        ((MainActivity) target).onPurchaseFinished(purchase, iabResult);
    }

    @Override
    public final void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        ((MainActivity) target).onInventoryReceived(iabResult, inventory);
    }

    @Override
    public final void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
        ((MainActivity) target).handlePurchaseResult(iabResult, purchase);
    }

    /**
     * The raw ActivityResultCallback type delivers Object, so the cast to ActivityResult holds
     * only if this is registered with a launcher that produces activity results.
     */
    @Override
    public final void onActivityResult(Object obj) {
        ((MainActivity) target).handleFileChooserResult((ActivityResult) obj);
    }

    @Override
    public final void onIabSetupFinished(IabResult iabResult) {
        ((MainActivity) target).postResultOnUi(iabResult);
    }

    @Override
    public final void onClick(SweetAlertDialog loadingDialog) {
        MainActivity.dismissAndRun((Runnable) target, loadingDialog);
    }
}
