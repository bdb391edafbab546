/*
 * Drives the page's pay call through MainActivity.WebAppInterface with MainActivity's static store
 * fields set to Page.MYKET or Page.BAZAAR. A StoreApp stands in for the installed store and a
 * PaidStore also completes purchases; store work is asynchronous, so the tests wait with
 * Page.await for dialogs, toasts, the store's screen and the javascript sent back to the page.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import store.StoreApp;

/** Paying from the page in the market builds, against the store stand-in (paid only by PaidStore). */
@RunWith(RobolectricTestRunner.class)
public class MarketBillingTest {
    private MainActivity activity;
    private MainActivity.WebAppInterface page;

    /**
     * The store fields are static and outlive the activity, so each test clears them;
     * MainActivityTest expects an empty story in its URL.
     */
    @After
    public void noStore() {
        MainActivity.story = "";
        MainActivity.pk_story = "";
        MainActivity.story_name = "";
    }

    /**
     * The statics are set before Page.start builds the activity, and page is the bridge registered
     * as "Android".
     */
    private void start(String story) {
        MainActivity.story = story;
        MainActivity.story_name = "Store";
        MainActivity.pk_story = StoreApp.PACKAGE;
        activity = Page.start();
        page = Page.bridge(activity, "Android");
    }

    private void pay() {
        // u1 and A1 come back in req_pay_story with story_name "Store"; the key is PaidStore.KEY,
        // which matches purchases signed with PaidStore.KEYS.
        page.pay("", PaidStore.KEY, "gold", "u1", "A1");
    }

    private static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title() {
        return dialog().getTitleText();
    }

    private String js() {
        return shadowOf(Page.web(activity)).getLastEvaluatedJavascript();
    }

    /** Waits for the store's buy screen, then the user leaves it. */
    private void buy(StoreApp store) {
        // The store's buy screen starts asynchronously, hence the wait, and it must belong to
        // StoreApp.PACKAGE.
        Page.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StoreApp.PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
        store.closeBuyScreen(activity);
    }

    /** The success dialog shows, and five seconds on the app restarts from its launcher. */
    private void assertRestarts(String dialog) {
        assertEquals(dialog, title());
        assertFalse(activity.isFinishing());
        // Nothing restarts before five seconds on the main looper; then Login starts and this
        // activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myketPayAsksForTheStoreThenEndsUnpaid() {
        start(Page.MYKET);
        // Before any StoreApp exists, pay shows the install error dialog; after one is created the
        // second pay reaches the store, and leaving its buy screen unpaid sends no javascript.
        pay();
        assertEquals("❗ خطای نصب برنامه", title());

        StoreApp store = new StoreApp();
        pay();
        assertEquals("درحال دریافت اطلاعات", title());
        buy(store);
        Page.await(() -> "❌ پرداخت انجام نشد 😔 لطفاً دوباره تلاش کنید".equals(Page.toast()));
        assertNull(js());
    }

    @Test
    public void myketPaidPurchaseConsumesTheOwnedItemFirstThenTellsThePageAndRestarts() {
        start(Page.MYKET);
        PaidStore store = new PaidStore("gold");
        pay();
        buy(store);
        Page.await(() -> js() != null);

        assertEquals("javascript:req_pay_story('u1','A1','Store')", js());
        // The owned item t1 is consumed before the purchase is sent, and the new purchase t2 is
        // consumed last.
        assertTrue(store.requests.toString(), store.requests.indexOf("CONSUME t1") < store.requests.indexOf("PURCHASE"));
        assertEquals("CONSUME t2", store.requests.get(store.requests.size() - 1));
        assertRestarts("✅ پرداخت با موفقیت انجام شد\n⏳ لطفاً چند لحظه برای تأیید منتظر بمانید");
    }

    @Test
    public void myketStopsWithAnErrorDialogWhenTheStoreRefusesBillingOrTheOwnedItemsConsume() {
        start(Page.MYKET);
        PaidStore store = new PaidStore("gold");
        // A refused billing-support check ends in the payment error dialog; a refused consume ends
        // in the consume error and no PURCHASE request.
        store.refused = "BILLING_SUPPORT";
        pay();
        Page.await(() -> "💳 خطا در پرداخت".equals(title()));

        store.refused = "CONSUME";
        pay();
        Page.await(() -> "❌ خطا در مصرف خرید قبلی".equals(dialog().getContentText()));
        assertFalse(store.requests.contains("PURCHASE"));
    }

    @Test
    public void bazaarPayConnectsThenTheCancelReachesThePurchaseListener() {
        start(Page.BAZAAR);
        StoreApp store = new StoreApp();
        pay();
        // The connecting toast shows at once; the connected toast only after the store answers.
        assertEquals("⏳ در حال اتصال به بازار... لطفاً شکیبا باشید 🛍️", Page.toast());
        Page.await(() -> "✅ اتصال با بازار با موفقیت برقرار شد 🛒".equals(Page.toast()));
        buy(store);
        Page.await(() -> "❌ خرید لغو شد".equals(Page.toast()));
        assertNull(js());
    }

    @Test
    public void bazaarPurchaseFailsOnAForgedSignatureAndSucceedsOnTheStoresOwn() {
        start(Page.BAZAAR);
        PaidStore store = new PaidStore(null);
        // keys() gives a pair other than KEYS, so the signature fails against PaidStore.KEY and no
        // javascript is sent.
        store.signer = PaidStore.keys().getPrivate();
        pay();
        buy(store);
        Page.await(() -> String.valueOf(Page.toast()).startsWith("⚠️ خرید ناموفق: Signature verification failed for sku gold"));
        assertNull(js());

        store.signer = PaidStore.KEYS.getPrivate();
        pay();
        buy(store);
        Page.await(() -> "🎉 خرید با موفقیت انجام شد!".equals(Page.toast()) && js() != null);
        // This call has spaces and a trailing semicolon, unlike the Page.MYKET one.
        assertEquals("javascript:req_pay_story('u1', 'A1', 'Store');", js());
        assertRestarts("✅ پرداخت با موفقیت انجام شد\n⏳ در حال تأیید تراکنش...");
    }

    @Test
    public void aMissingOrBlankKeyShowsOperationFailedAndCallsNoStore() {
        start(Page.MYKET);
        new StoreApp();
        page.pay("", null, "gold", "u1", "A1");
        assertEquals("⚠️ عملیات ناموفق", title());

        // ShadowDialog.reset makes the next title come from a new dialog; a blank key fails the
        // same way under Page.BAZAAR, with no broadcast and no toast.
        MainActivity.story = Page.BAZAAR;
        ShadowDialog.reset();
        page.pay("", " ", "gold", "u1", "A1");
        assertEquals("⚠️ عملیات ناموفق", title());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(Page.toast());
    }
}
