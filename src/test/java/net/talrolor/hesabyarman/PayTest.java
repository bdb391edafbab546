/*
 * Opens Pay and Transaction the way the page does: a call on MainActivity's "Android" bridge, then
 * the Intent it started. The tests check how each screen loads its address with its own saved
 * cookies and saves them when the page finishes. They also cover how the offline dialog retries,
 * opens settings or exits, and how back and BacktoApp return to MainActivity. When the screen is
 * destroyed, MyService is stopped and MyService_Rebot started, and the tests check this hand-over
 * happens only once.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Pay and Transaction, opened from the Intents that MainActivity's bridge starts. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Example addresses: URL is what pay loads, TR what openTransaction loads.
     */
    private static final String URL = "https://bank.example/pay/77", TR = "https://panel.ledger.example/tr";
    /**
     * The bridge's pay call with URL and the other arguments every test shares.
     */
    private static final Consumer<MainActivity.WebAppInterface> PAY = page -> page.pay(URL, "", "", "u1", "A1");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The class comes from the started Intent's component, so openTransaction builds a
     * Transaction. asSubclass throws if that class does not extend Pay, and setup() takes the
     * screen through create, start and resume.
     */
    private static ActivityController<? extends Pay> open(Consumer<MainActivity.WebAppInterface> call) throws Exception {
        MainActivity main = Page.start();
        call.accept(Page.bridge(main, "Android"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Pay.class), intent).setup();
    }

    private static WebView web(Pay pay) {
        // Transaction lays out its WebView under a different id, so the check picks
        // transaction_app for it and pay_web otherwise.
        return pay.findViewById(pay instanceof Transaction ? R.id.transaction_app : R.id.pay_web);
    }

    /**
     * The getNext calls take entries off Robolectric's queues, so each hand-over can be asserted
     * once. isServiceRunning is a static flag on MyService.
     */
    private void assertHandsOver() {
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MyService_Rebot.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(MyService.isServiceRunning);
    }

    @Test
    public void payLoadsItsAddressWithTheSavedCookiesAndSavesThemWhenFinished() throws Exception {
        // Saved before open, because Pay restores the cookies while it is being created.
        Page.prefs().edit().putString("savedCookies_Pay", "sid=7; cart=3").apply();
        Pay pay = open(PAY).get();
        WebView web = web(pay);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("sid=7; cart=3", CookieManager.getInstance().getCookie(URL));
        // The page stays hidden until onPageFinished runs.
        assertEquals(View.INVISIBLE, web.getVisibility());

        // A cookie set after loading must appear in what is saved: "sid=7; cart=3" plus "paid=1"
        // gives "sid=7; cart=3; paid=1".
        CookieManager.getInstance().setCookie(URL, "paid=1");
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.GONE, pay.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("sid=7; cart=3; paid=1", Page.prefs().getString("savedCookies_Pay", null));
    }

    @Test
    public void onlyAMainFrameErrorOrNoNetworkShowsTheOfflineDialogWhichRetriesOrOpensSettings() throws Exception {
        Pay pay = open(PAY).get();
        WebView web = web(pay);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With request(false) no dialog appears; only the request(true) case below swaps the page
        // and shows the offline dialog.
        client.onReceivedError(web, MainActivityTest.request(false), null);
        assertNull(ShadowDialog.getLatestDialog());

        client.onReceivedError(web, MainActivityTest.request(true), null);
        // about:blank finishing hides the loading layout but must leave the WebView invisible
        // behind the dialog.
        client.onPageFinished(web, "about:blank");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, pay.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals("📡 عدم اتصال 😕", shadowOf(Page.dialog()).getTitle().toString());

        // Online again, the positive button reloads URL.
        Page.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, URL);
        assertEquals(View.VISIBLE, web.getVisibility());

        client.onReceivedError(web, MainActivityTest.request(true), null);
        // Offline, the same button loads about:blank again and keeps the dialog showing instead of
        // retrying.
        Page.setOnline(false);
        Page.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(Page.dialog().isShowing());
        // The negative button opens Wi-Fi settings and finishes Pay.
        Page.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(pay).getNextStartedActivity().getAction());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backGoesBackInThePageElseClicksAndAsksBeforeOpeningMainActivity() throws Exception {
        Pay pay = open(PAY).get();
        WebView web = web(pay);
        // The click sound gets a 100 ms length so the shadow player can prepare it; the listener
        // keeps every player created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.click),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> clicks = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clicks.add(shadow));

        // When the page has history, back only calls goBack, once, and asks nothing.
        shadowOf(web).setCanGoBack(true);
        pay.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(web).setCanGoBack(false);
        // Each pass presses back, so a new dialog is shown. peekNext does not take the Intent off
        // the queue, so the final getNext still sees the one started by btn_exit.
        for (int button : new int[] {R.id.imageView_close, R.id.bn_cancel, R.id.btn_exit}) {
            pay.getOnBackPressedDispatcher().onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button == R.id.btn_exit, shadowOf(pay).peekNextStartedActivity() != null);
        }
        // One click sound per button press, three in all; the third, from btn_exit, is playing.
        assertEquals(3, clicks.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, clicks.get(2).getState());
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("بازگشت به محیط حسابیارمن", Page.toast());
        // btn_exit opens MainActivity and shows the toast but keeps Pay open.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void backtoAppBringsMainActivityToTheFrontAndFinishes() throws Exception {
        Pay pay = open(PAY).get();
        ((Pay.WebAppInterface) shadowOf(web(pay)).getJavascriptInterface("Android")).BacktoApp();

        Intent main = shadowOf(pay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly REORDER_TO_FRONT, so an existing MainActivity is brought
        // forward rather than a new one stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void exitFromTheOfflineDialogRunsTheExitAndDestroyDoesNotHandOverTwice() throws Exception {
        // Going offline after the bridge call but before Pay is built makes Pay start with the
        // offline dialog, whose neutral button is the exit.
        ActivityController<? extends Pay> pay = open(PAY.andThen(page -> Page.setOnline(false)));
        Page.assertExitsThrough(pay.get(), () -> Page.click(AlertDialog.BUTTON_NEUTRAL));

        // assertExitsThrough has already taken the stop and start, so empty queues show that
        // destroy did not repeat them.
        pay.destroy();
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void destroyingPayHandsMyServiceOverToMyServiceRebot() throws Exception {
        ActivityController<? extends Pay> pay = open(PAY);
        // Creates MyService from the start queued during open, so there is a running service for
        // destroy to hand over.
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
        pay.destroy();
        assertHandsOver();
    }

    @Test
    public void payAndTransactionOpenTogetherEachDriveTheirOwnPage() throws Exception {
        Pay pay = open(PAY).get();
        Pay transaction = open(page -> page.openTransaction(TR)).get();
        WebView web = web(pay);
        // Only Pay's page goes to about:blank; Transaction's stays on TR, so the two screens do
        // not share a WebView client.
        shadowOf(web).getWebViewClient().onReceivedError(web, MainActivityTest.request(true), null);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(TR, shadowOf(web(transaction)).getLastLoadedUrl());
    }

    @Test
    public void transactionLoadsItsAddressWithItsCookiesReportsFileErrorsAndCloses() throws Exception {
        // Transaction keeps its cookies under its own key, and the Pay key must stay unset.
        Page.prefs().edit().putString("savedCookies_Transaction", "tid=5").apply();
        ActivityController<? extends Pay> screen = open(page -> page.openTransaction(TR));
        Transaction transaction = (Transaction) screen.get();
        WebView web = web(transaction);
        assertEquals(TR, shadowOf(web).getLastLoadedUrl());
        assertEquals("tid=5", CookieManager.getInstance().getCookie(TR));
        CookieManager.getInstance().setCookie(TR, "day=2");
        shadowOf(web).getWebViewClient().onPageFinished(web, TR);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("tid=5; day=2", Page.prefs().getString("savedCookies_Transaction", null));
        assertNull(Page.prefs().getString("savedCookies_Pay", null));

        ((Transaction.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).notifyFileError();
        // notifyFileError shows this toast.
        assertEquals("❌ خطا در دریافت فایل", Page.toast());

        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
        // btnClose only finishes; the hand-over is checked after destroy.
        transaction.findViewById(R.id.btnClose).performClick();
        assertTrue(transaction.isFinishing());
        screen.destroy();
        assertHandsOver();
    }
}
