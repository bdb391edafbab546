/*
 * Tests the methods a web page reaches through the JavaScript interface objects held by
 * MainActivity's WebView, calling them directly as the page would. Each test starts MainActivity
 * through the Page helper and takes an interface by its JavaScript name. It then checks the
 * outcome through the app's preferences, toasts, dialogs, started activities and services, or the
 * WebView's last loaded URL. MainActivity.story is static and shared by all tests, so an @After
 * hook clears it.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The page's calls into the app (settings and navigation), made on the objects the WebView holds. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noStore() {
        MainActivity.story = "";
    }

    @Test
    public void settingsFromThePageAreStored() {
        // Each save method writes the given string unchanged under its own key; list values are
        // kept as one comma-separated string, not split.
        MainActivity.WebAppInterface page = Page.bridge(Page.start(), "Android");
        page.save_user("ali");
        page.save_bg("blue");
        page.Save_Banks("mellat,saderat");
        page.Save_Senders("+98700,+98701");
        page.save_finger("1");
        page.save_token("t0k3n");

        assertEquals("ali", Page.prefs().getString("username", null));
        assertEquals("blue", Page.prefs().getString("bg", null));
        assertEquals("mellat,saderat", Page.prefs().getString("Banks", null));
        assertEquals("+98700,+98701", Page.prefs().getString("Senders", null));
        assertEquals("1", Page.prefs().getString("fingerprint_login", null));
        assertEquals("t0k3n", Page.prefs().getString("token", null));
    }

    @Test
    public void saveTrStoresTheTrimmedModeAndAsksForSmsOnlyWhenOnlineAndNotYetAllowed() {
        MainActivity.WebAppInterface page = Page.bridge(Page.start(), "Android");

        // The mode is trimmed before it is saved, and offline never asks for SMS.
        page.save_tr(" offline ");
        assertEquals("offline", Page.prefs().getString("transaction_mode", null));
        assertNull(ShadowDialog.getLatestDialog());

        // permission_sms set to "1" marks SMS as already handled, so online shows no dialog.
        Page.prefs().edit().putString("permission_sms", "1").apply();
        page.save_tr("online");
        assertNull(ShadowDialog.getLatestDialog());

        // Removing the marker brings the dialog back; a trailing newline is trimmed too.
        Page.prefs().edit().remove("permission_sms").apply();
        page.save_tr("online\n");
        assertEquals("online", Page.prefs().getString("transaction_mode", null));
        assertEquals("💸 فعال‌سازی دریافت تراکنش‌های بانکی 📲", shadowOf(Page.dialog()).getTitle().toString());
    }

    @Test
    public void defaultSmsDialogAsksForTheSmsPermissionsThenForTheSmsRole() {
        MainActivity activity = Page.start();
        MainActivity.WebAppInterface page = Page.bridge(activity, "Android");

        // Without the three SMS permissions, the positive button requests them in this order and
        // leaves the marker unset.
        page.save_tr("online");
        Page.click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS},
                asked.requestedPermissions);
        assertNull(Page.prefs().getString("permission_sms", null));

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        // Once all three are granted, the same button asks for the default SMS role for a result,
        // and only then stores the marker.
        page.save_tr("online");
        Page.click(AlertDialog.BUTTON_POSITIVE);
        Intent role = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.getAction());
        assertEquals(RoleManager.ROLE_SMS, role.getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertEquals("1", Page.prefs().getString("permission_sms", null));
    }

    @Test
    public void getDateEndSavesTheJalaliDateAndTime() {
        Page.bridge(Page.start(), "Android").get_date_end();

        String dateEnd = Page.prefs().getString("date_end", "");
        // Matches weekday-day-month year followed by the time; the year must fall between 1400 and
        // 1499 of the Jalali calendar, and the day may have one or two digits.
        assertTrue(dateEnd, dateEnd.matches("(یکشنبه|دوشنبه|سه‌شنبه|چهارشنبه|پنجشنبه|جمعه|شنبه)-\\d{1,2}-"
                + "(فروردین|اردیبهشت|خرداد|تیر|مرداد|شهریور|مهر|آبان|آذر|دی|بهمن|اسفند) 14\\d\\d ساعت \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void showWelcomeNotificationStartsMyService() {
        MainActivity activity = Page.start();
        // Clears services started while the activity started, so the next started service is the
        // one from this call.
        shadowOf(app).clearStartedServices();

        Page.bridge(activity, "Android").showWelcomeNotification();

        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void exitAppAsksThePageToShowItsExitOnTheUiThread() throws InterruptedException {
        MainActivity activity = Page.start();
        MainActivity.WebAppInterface page = Page.bridge(activity, "Exitapp");
        // A page calls its bridge on a thread of its own, where a WebView takes no calls.
        Thread bridgeThread = new Thread(page::exitApp);
        bridgeThread.start();
        bridgeThread.join();
        // Right after the thread ends, the URL has not been loaded yet, which shows that exitApp
        // posts the load to the main thread instead of making it on the calling thread.
        assertNotEquals("javascript:show_exit_app();", shadowOf(Page.web(activity)).getLastLoadedUrl());
        // Running the main looper's queued work performs the posted load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:show_exit_app();", shadowOf(Page.web(activity)).getLastLoadedUrl());
    }

    @Test
    public void exitHesabyarRunsTheExit() {
        MainActivity activity = Page.start();
        // Exit_hesabyar is reached through the Exitapp object, not the Android one.
        Page.assertExitsThrough(activity, () -> Page.bridge(activity, "Exitapp").Exit_hesabyar());
    }

    @Test
    public void backtoAppOpensTheSplashAndFinishes() {
        MainActivity activity = Page.start();
        Page.bridge(activity, "Android").BacktoApp();

        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(splish.class.getName(), splash.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openTransactionNeedsTheNetworkThenSavesItsUrlAndOpensTransaction() {
        MainActivity activity = Page.start();
        MainActivity.WebAppInterface page = Page.bridge(activity, "Android");

        // While offline the call only shows a toast, and no activity starts.
        Page.setOnline(false);
        page.openTransaction("https://panel.ledger.example/tr");
        assertEquals("🚫📶 اتصال  با حسابیارمـن برقرار نیست. لطفاً اینترنت را فعال کنید.", Page.toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Page.setOnline(true);
        page.openTransaction("https://panel.ledger.example/tr");
        // Online, the URL is kept under transaction_api before Transaction starts.
        assertEquals("https://panel.ledger.example/tr", Page.prefs().getString("transaction_api", null));
        assertEquals(Transaction.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payWithoutAStoreBuildOpensTheBankGateway() {
        MainActivity activity = Page.start();
        // With the second and third arguments empty, the pay URL is saved under url_pay, Pay opens
        // and a toast announces the redirect.
        Page.bridge(activity, "Android").pay("https://bank.example/pay/77", "", "", "u1", "A1");

        assertEquals("https://bank.example/pay/77", Page.prefs().getString("url_pay", null));
        assertEquals(Pay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("هدایت به درگاه بانک ...", Page.toast());
    }

    @Test
    public void openMarketOpensBazaarOrMyketAndRefusesOtherNames() {
        MainActivity activity = Page.start();
        MainActivity.WebAppInterface page = Page.bridge(activity, "Android");

        // Each accepted store gets a details URI for this package and an intent bound to that
        // store's package, so no other app handles it.
        page.openMarket("Bazaar");
        Intent bazaar = shadowOf(activity).getNextStartedActivity();
        assertEquals("bazaar://details?id=net.talrolor.hesabyarman", bazaar.getDataString());
        assertEquals("com.farsitel.bazaar", bazaar.getPackage());

        page.openMarket("myket");
        Intent myket = shadowOf(activity).getNextStartedActivity();
        assertEquals("myket://details?id=net.talrolor.hesabyarman", myket.getDataString());
        assertEquals("ir.mservices.market", myket.getPackage());

        // Any other name starts nothing and only shows a toast.
        page.openMarket("googleplay");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("مارکت ناشناخته", Page.toast());
    }

    @Test
    public void sendCommentStoryOpensTheStoresCommentPageOrAsksToInstallIt() {
        MainActivity activity = Page.start();
        // Only Bazaar is installed, so the Myket case below has no store to open.
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(app.getPackageManager()).installPackage(bazaar);

        // With story set to Page.BAZAAR and Bazaar installed, the comment page opens with
        // ACTION_EDIT on the details URI.
        MainActivity.story = Page.BAZAAR;
        Page.bridge(activity, "Android").send_comment_story();
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, comment.getAction());
        assertEquals("bazaar://details?id=net.talrolor.hesabyarman", comment.getDataString());

        MainActivity.story = Page.MYKET;
        Page.bridge(activity, "Android").send_comment_story();
        // Myket is not installed, so nothing starts and a toast asks for it to be installed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("جهت ثبت امتیاز برنامه مایکت را نصب نمائید", Page.toast());
    }

    @Test
    public void showToastAndShowNotiRpassShowThePagesText() {
        MainActivity.WebAppInterface page = Page.bridge(Page.start(), "Android");
        // Both calls show the page's text unchanged as a toast.
        page.showToast("ذخیره شد");
        assertEquals("ذخیره شد", Page.toast());
        page.showNoti_rpass("رمز جدید ارسال شد");
        assertEquals("رمز جدید ارسال شد", Page.toast());
    }

    @Test
    public void autoStartDialogOpensTheMakersScreenOrTheAppDetails() {
        MainActivity activity = Page.start();
        MainActivity.WebAppInterface page = Page.bridge(activity, "Android");

        // The maker decides the target: for Xiaomi the positive button opens the MIUI autostart
        // screen and records auto_start_enabled in the settings preferences.
        ShadowBuild.setManufacturer("Xiaomi");
        page.showAutoStart();
        Page.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("auto_start_enabled", false));

        // For a maker with no dedicated screen here, the button falls back to this app's details
        // page.
        ShadowBuild.setManufacturer("Nokia");
        page.showAutoStart();
        Page.click(AlertDialog.BUTTON_POSITIVE);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:net.talrolor.hesabyarman", details.getDataString());
    }
}
