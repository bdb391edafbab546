/*
 * Wraps an in-app billing client bound to one activity. The activity must forward onActivityResult
 * and call destroy; purchase and queryInventory start requests whose outcomes come back through
 * the callbacks here. Progress and results are shown as toasts. A finished purchase is consumed,
 * recorded as a true flag in billing_prefs and reported to an optional PurchaseListener.
 * isPremiumPurchased reads that flag without needing an instance.
 */
package net.talrolor.hesabyarman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.talrolor.hesabyarman.cafebazaarbilling.CafebazaarBilling;
import net.talrolor.hesabyarman.cafebazaarbilling.CafebazaarBillingListener;
import net.talrolor.hesabyarman.util.Inventory;
import net.talrolor.hesabyarman.util.Purchase;

public class BazaarBillingHelper implements CafebazaarBillingListener {

    /**
     * The key and the preference names come from MainActivity constants.
     */
    private static final String rsaKey = MainActivity.bazarRsa_base64;
    private static final String KEY_PREMIUM = MainActivity.MyShenase;
    private static final String PREFS_NAME = "billing_prefs";
    private static final String KEY_PURCHASED = MainActivity.Authority;
    private Activity activity;
    private CafebazaarBilling billing;
    private PurchaseListener listener;

    public BazaarBillingHelper(Activity activity) {
        this.activity = activity;
        // The helper registers itself as the billing listener, so every callback below arrives
        // here.
        billing = new CafebazaarBilling.Builder(activity)
                .setRsaKey(rsaKey)
                .setBillingListener(this)
                .build();
    }

    /**
     * Returns false until savePremiumPurchase has run, since nothing else here writes this key.
     */
    public static boolean isPremiumPurchased(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_PREMIUM, false);
    }

    /**
     * Uses the activity's context, so the flag lands in the same file that isPremiumPurchased
     * reads.
     */
    private void savePremiumPurchase() {
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_PREMIUM, true)
                .apply();
    }
    public void destroy() {
        billing.onDestroy();
    }

    /**
     * Hands the activity's result on to the billing client, which reports the outcome through the
     * callbacks below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billing.onActivityResult(requestCode, resultCode, data);
    }

    public void purchase(String sku) {
        billing.purchase(sku);
    }

    public void queryInventory() {
        billing.queryInventoryAsync();
    }

    /**
     * May be null; each callback checks it before calling.
     */
    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectedToBazaar() {
        Toast.makeText(activity, "✅ اتصال با بازار با موفقیت برقرار شد 🛒", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        if (listener != null) listener.onPurchaseCanceled();
    }

    @Override
    public void onConsumeFinished() {
        // اختیاری
    }

    @Override
    public void onFailed(String errMessage) {
        Toast.makeText(activity, "❌ خطا در پرداخت: " + errMessage + " 💳", Toast.LENGTH_LONG).show();
        if (listener != null) listener.onPurchaseFailed(errMessage);
    }

    @Override
    public void onIabPurchaseFinished(Purchase purchase) {
        Toast.makeText(activity, "✅ پرداخت با موفقیت انجام شد! 🎉", Toast.LENGTH_SHORT).show();
        // The flag is saved after consumption is requested and before the listener runs, so a
        // listener that reads isPremiumPurchased already sees true.
        billing.consumePurchase(purchase);
        savePremiumPurchase();
        if (listener != null) listener.onPurchaseSuccess();
    }

    @Override
    public void onQueryInventoryFinished(Inventory inventory) {
        // The inventory is not inspected; only a toast is shown.
        Toast.makeText(activity, "🔍 پرس‌وجو با موفقیت انجام شد ✅", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartConnectingToBazaar() {
        Toast.makeText(activity, "⏳ در حال اتصال به بازار... لطفاً شکیبا باشید 🛍️", Toast.LENGTH_SHORT).show();
    }

    public interface PurchaseListener {
        void onPurchaseSuccess();
        void onPurchaseCanceled();
        void onPurchaseFailed(String error);
    }
}
