/*
 * Runs Robolectric tests over several small helpers: the bank SMS detector's four result fields,
 * stored settings, the device id and UUID, the internet check's callback, PermissionHelper's
 * dialogs, and AbortableCountDownLatch. Several tests drive the real helper and then read back
 * what the Android shadows recorded, such as the last dialog, started intents, requested
 * permissions or preference values. The permission tests share asks, which shows a dialog,
 * dismisses it with its negative button and shows it again, so each request is checked twice. One
 * test overrides Build.VERSION.SDK_INT and restores it in a finally block, because the value is
 * static and later tests would see it.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;

import net.talrolor.hesabyarman.util.AbortableCountDownLatch;
import net.talrolor.hesabyarman.util.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The utilities: bank SMS detection, settings, device id, internet check, permission dialogs, abortable latch. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * The type label expected when no transaction type is found; assertSms treats any other type
     * as transactional content.
     */
    private static final String NONE = "نامشخص";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks all four fields in one assertion by comparing two lists, with the sender and body as
     * the message so a failing case names itself. An empty bank means the detector must not call
     * it a bank SMS; for example, bank "" and type NONE expect false, "", NONE, false.
     */
    private static void assertSms(String sender, String body, String bank, String type) {
        BankSmsDetector.DetectionResult r = BankSmsDetector.detectBankSms(sender, body);
        assertEquals(sender + ": " + body, List.of(!bank.isEmpty(), bank, type, !type.equals(NONE)),
                List.of(r.isBankSms, r.detectedBank, r.transactionType, r.isTransactionalContent));
    }

    @Test
    public void bankSenderWithAWithdrawalIsABankSms() {
        // Sender 9830002 is expected to map to one bank, and the body's keyword puts it in the
        // withdrawal type.
        assertSms("9830002", "برداشت 500,000 ریال از حساب 1234", "بانک ملت", "برداشت");
    }

    @Test
    public void bankSmsTypeRejectionsAndOtherSenders() {
        String melli = "بانک ملی ایران";
        assertSms("9830001", "واریز 2,000,000 ریال", melli, "واریز");
        // The reported label need not appear in the body: a card-to-card message expects the
        // transfer label.
        assertSms("9830001", "کارت به کارت 100,000 ریال", melli, "انتقال وجه");
        assertSms("9830001", "قبض برق 300,000 ریال", melli, "پرداخت قبض");
        // The keyword can be Latin text, pos, and it still counts as a withdrawal for another
        // bank's number.
        assertSms("9830007", "pos 120,000", "بانک سامان", "برداشت");
        // The first list that matches wins.
        assertSms("9830001", "پرداخت قبض گاز", melli, "برداشت");
        assertSms("9830001", "واریز بین بانکی 50,000", melli, "واریز");
        // A non-transaction, a pending one, and one with no type: not a bank SMS.
        assertSms("9830001", "رمز پویا 4821 برای برداشت", "", NONE);
        assertSms("9830001", "درخواست برداشت 500,000 ریال ثبت شد", "", NONE);
        assertSms("9830001", "ساعات کار شعب تغییر کرد", "", NONE);
        // Unknown senders, even one that starts with a bank's number: the type only.
        assertSms("98300021", "واریز 2,000 ریال", "", "واریز");
        assertSms("+989121234567", "شارژ 10,000 ریالی", "", "شارژ");
        // Known non-bank senders in any case, and blank input: the defaults.
        assertSms("Irancell", "خرید 5,000 ریال", "", NONE);
        // A body of only a space gives no type, even from a bank number.
        assertSms("9830001", " ", "", NONE);
        assertSms(" ", "واریز 2,000 ریال", "", NONE);
        // A null sender is accepted and gives the same defaults as a blank one, not an exception.
        assertSms(null, "واریز 2,000 ریال", "", NONE);
    }

    @Test
    public void smsProcessingIsOnByDefaultAndKeepsItsSettingAndNotificationsAreRead() {
        // Nothing has been stored yet in this fresh Robolectric app, so this reads the default.
        assertTrue(AppSettings.isSmsProcessingEnabled(app));
        AppSettings.setSmsProcessingEnabled(app, false);
        assertFalse(AppSettings.isSmsProcessingEnabled(app));
        AppSettings.setSmsProcessingEnabled(app, true);
        assertTrue(AppSettings.isSmsProcessingEnabled(app));

        assertTrue(AppSettings.isNotificationEnabled(app));
        // Notifications are read from the default shared preferences under notifications_enabled,
        // so writing that key directly is enough to turn them off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_enabled", false).apply();
        assertFalse(AppSettings.isNotificationEnabled(app));
    }

    /**
     * Builds the UUID that DeviceUUID.getUUID is expected to return. The high 64 bits are the
     * Android id's hash code, sign-extended, or 0 when it is null. The low 64 bits put the device
     * id's hash in the top half and the hash of "serial" in the bottom half. The mask stops a
     * negative "serial" hash from filling the top 32 bits through sign extension.
     */
    private static UUID combined(String androidId, String deviceId) {
        return new UUID(androidId == null ? 0 : androidId.hashCode(),
                (long) deviceId.hashCode() << 32 | "serial".hashCode() & 0xffffffffL);
    }

    @Test
    public void deviceIdIsTheAndroidIdElseOneSavedUuid() {
        ContentResolver resolver = app.getContentResolver();
        // A usable Android id is returned as the device id itself and feeds both halves of the
        // UUID.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, Launcher.ANDROID_ID);
        assertEquals(Launcher.ANDROID_ID, DeviceIdentifier.getDeviceId(app));
        assertEquals(combined(Launcher.ANDROID_ID, Launcher.ANDROID_ID), DeviceUUID.getUUID(app));

        // With no Android id, the device id becomes a generated UUID string, checked by
        // round-tripping it through UUID.fromString.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
        String saved = DeviceIdentifier.getDeviceId(app);
        assertEquals(saved, UUID.fromString(saved).toString());
        assertEquals(combined(null, saved), DeviceUUID.getUUID(app));
        // Both values are refused as Android ids: each call keeps returning the same saved UUID,
        // so it is generated once and then stored.
        for (String bad : new String[] {"9774d56d682e549c", " "}) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, bad);
            assertEquals(saved, DeviceIdentifier.getDeviceId(app));
        }
    }

    /** Checks the address and returns the answer, which must come on this (the main) thread. */
    private static boolean check(String url) {
        // Slot 0 holds the Boolean result and slot 1 the thread the callback ran on; an array lets
        // the lambda write them.
        Object[] answer = new Object[2];
        InternetChecker.checkInternet(url, connected -> {
            answer[0] = connected;
            answer[1] = Thread.currentThread();
        });
        // Waits until the callback has set slot 0.
        Page.await(() -> answer[0] != null);
        // The callback must arrive on the calling thread, which in a Robolectric test is the main
        // thread.
        assertSame(Thread.currentThread(), answer[1]);
        return (Boolean) answer[0];
    }

    @Test
    public void internetCheckIsTrueForA200() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A default MockResponse has status 200.
        server.enqueue(new MockResponse());
        try {
            assertTrue(check(server.url("/").toString()));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void internetCheckIsFalseForAnotherCodeOrNoServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // 204 is still a success code, yet the check must report false: only 200 counts.
        server.enqueue(new MockResponse().setResponseCode(204));
        try {
            assertFalse(check(server.url("/").toString()));
        } finally {
            server.shutdown();
        }
        // Takes a free port and closes it at once, so the address refuses connections and the
        // check must report false instead of throwing.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertFalse(check("http://127.0.0.1:" + closed.getLocalPort() + "/"));
    }

    /** Whether the request shows a dialog; if so, "later" closes it and the request shows it again, left open. */
    private static boolean asks(Runnable request) {
        // Remembers the latest dialog so that a request which shows nothing can be told apart from
        // one shown by an earlier call.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        request.run();
        AlertDialog shown = Page.dialog();
        if (shown == before) return false;
        // The negative button must close the dialog without stopping the next request from showing
        // it again.
        Page.click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shown.isShowing());
        request.run();
        return Page.dialog().isShowing();
    }

    @Test
    public void fromAndroid11OnlyAllFilesAccessIsAskedForAndItsButtonOpensItsPage() {
        // A plain Activity is enough for PermissionHelper, which shows its dialogs and starts
        // intents from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity);
        // At this SDK the SMS request shows no dialog.
        assertFalse(asks(helper::requestSmsPermissionWithDialog));
        ShadowEnvironment.addExternalDir("emulated");
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // Marking the all-files app op as errored makes the storage request see the access as
        // missing, so it asks.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertTrue(asks(helper::requestStoragePermissionWithDialog));
        // The positive button opens the settings page for this package, addressed by a package:
        // URI.
        Page.click(AlertDialog.BUTTON_POSITIVE);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());

        // Where the app's own page is missing, the general list opens.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, only intents with a registered activity can start, so the
        // package page fails and only this general list resolves.
        ResolveInfo list = new ResolveInfo();
        list.activityInfo = new ActivityInfo();
        list.activityInfo.packageName = "com.android.settings";
        list.activityInfo.name = "AllFilesAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), list);
        helper.requestStoragePermissionWithDialog();
        Page.click(AlertDialog.BUTTON_POSITIVE);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, page.getAction());
        // The general list carries no package data.
        assertNull(page.getData());

        // Once the app op is allowed, the request shows no dialog at all.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertFalse(asks(helper::requestStoragePermissionWithDialog));
    }

    @Test
    public void onOlderAndroidSmsAndStorageDialogsRequestBothPermissionsWhileEitherIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is overwritten by reflection to act as Android 9 and
        // put back in the finally block for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // Granting only one of the two SMS permissions still shows the dialog, and the request
            // then asks for both, in this order.
            shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
            assertTrue(asks(helper::requestSmsPermissionWithDialog));
            Page.click(AlertDialog.BUTTON_POSITIVE);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, asked.requestedPermissions);
            assertEquals(PermissionHelper.REQUEST_SMS_PERMISSIONS, asked.requestCode);
            shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
            // With both SMS permissions granted, no dialog appears.
            assertFalse(asks(helper::requestSmsPermissionWithDialog));

            // Storage follows the same rule, with write granted first and read still missing.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertTrue(asks(helper::requestStoragePermissionWithDialog));
            Page.click(AlertDialog.BUTTON_POSITIVE);
            asked = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    asked.requestedPermissions);
            assertEquals(PermissionHelper.REQUEST_STORAGE_PERMISSIONS, asked.requestCode);
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            assertFalse(asks(helper::requestStoragePermissionWithDialog));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void abortReleasesWaitersWithAbortedException() throws Exception {
        // A count of 2 that nothing counts down, so await can end only through abort.
        AbortableCountDownLatch latch = new AbortableCountDownLatch(2);
        // The FutureTask keeps the exception thrown by await so the test thread can read it
        // through get.
        FutureTask<Void> waiter = new FutureTask<>(() -> {
            latch.await();
            return null;
        });
        Thread thread = new Thread(waiter);
        thread.start();
        // Polls up to 500 times at 10 ms, about five seconds, until the waiter is parked in await;
        // aborting earlier would not show that a blocked waiter is released.
        for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++) Thread.sleep(10);
        assertEquals(Thread.State.WAITING, thread.getState());
        latch.abort();
        // get wraps the waiter's exception in ExecutionException; the 5 second limit keeps a
        // waiter that is never released from hanging the test.
        ExecutionException failed = assertThrows(ExecutionException.class, () -> waiter.get(5, TimeUnit.SECONDS));
        assertTrue(failed.getCause() instanceof AbortableCountDownLatch.AbortedException);
        // The abort lasts: a later await throws at once instead of waiting out its timeout.
        assertThrows(AbortableCountDownLatch.AbortedException.class, () -> latch.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void abortAfterTheCountReachedZeroChangesNothing() throws Exception {
        AbortableCountDownLatch latch = new AbortableCountDownLatch(1);
        // The count reaches zero first, so the later abort must not turn await into a failure.
        latch.countDown();
        latch.abort();
        latch.await();
        // A zero timeout returns true when the count is already zero.
        assertTrue(latch.await(0, TimeUnit.SECONDS));
        // A latch still at 1 times out and returns false, which shows that the true above came
        // from the count.
        assertFalse(new AbortableCountDownLatch(1).await(1, TimeUnit.MILLISECONDS));
    }
}
