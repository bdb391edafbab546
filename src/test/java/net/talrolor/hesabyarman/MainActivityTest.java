/*
 * Checks what MainActivity does on its own once Page.start has built it: it starts MyService,
 * restores savedCookies, loads PANEL with a query made of device fields, and shows the loading
 * animation until the page finishes. Other tests call the WebView's client callbacks by hand,
 * since nothing is really fetched, to reach cookie saving, the offline dialog, back handling and
 * the zip file chooser. Outcomes are read from Robolectric shadows of the WebView, the activity
 * and the application.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** MainActivity's own jobs: start, offline dialog, back, the zip chooser. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base of the loaded URL and the cookie domain the activity restores to and saves from.
     */
    private static final String PANEL = "https://panel.ledger.example";

    @Test
    public void startRunsTheServiceRestoresCookiesAndLoadsThePanelWithTheDevice() {
        // fingerprint_login "1" shows up as fingerprint=1 in the query, and savedCookies is the
        // string CookieManager should then hold for PANEL.
        Page.prefs().edit().putString("fingerprint_login", "1").putString("savedCookies", "sid=7; theme=dark").apply();
        MainActivity activity = Page.start();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        // Running the started intent through create and startCommand shows MyService posts a
        // foreground notification.
        ServiceController<MyService> running = Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        assertNotNull(shadowOf(running.get()).getLastForegroundNotification());

        assertEquals("sid=7; theme=dark", CookieManager.getInstance().getCookie(PANEL));
        // The query keeps this exact order; serial is the name-based UUID of the ANDROID_ID bytes
        // Launcher.prepareDevice stores, so changing that constant changes the URL, and story is
        // empty since no store is set.
        assertEquals(PANEL + "?fingerprint=1&mobile_h=" + Build.HARDWARE + "&ver=1.8.2&model=" + Build.MODEL
                + "&sdk=" + Build.VERSION.RELEASE + "&br=" + Build.MANUFACTURER
                + "&serial=" + UUID.nameUUIDFromBytes(Launcher.ANDROID_ID.getBytes())
                + "&platform=android_1.0_136911300&story=", shadowOf(Page.web(activity)).getLastLoadedUrl());
        // The five loading lines animate with offsets 0, 150, 300, 450 and 600 ms, i * 150 for
        // index i.
        int[] lines = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5};
        for (int i = 0; i < lines.length; i++) {
            assertEquals(i * 150, activity.findViewById(lines[i]).getAnimation().getStartOffset());
        }
        // Until onPageFinished the loading layout shows and the WebView is INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.INVISIBLE, Page.web(activity).getVisibility());
        assertNull("notifications are on: no dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationsOffShowTheNotificationDialog() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications blocked, the start shows a dialog whose positive button opens this
        // app's notification settings.
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity activity = Page.start();

        assertTrue(Page.dialog().isShowing());
        Page.click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void finishedPageShowsTheWebViewAndSavesCookies() {
        MainActivity activity = Page.start();
        WebView web = Page.web(activity);
        // The cookie is set before the finish callback so that it can be copied into savedCookies.
        CookieManager.getInstance().setCookie(PANEL, "sid=9");

        shadowOf(web).getWebViewClient().onPageFinished(web, PANEL);

        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("sid=9", Page.prefs().getString("savedCookies", null));
    }

    @Test
    public void onlyAMainFrameErrorLoadsBlankAndShowsTheOfflineDialog() {
        MainActivity activity = Page.start();
        WebView web = Page.web(activity);
        String panel = shadowOf(web).getLastLoadedUrl();

        // An error for a sub-resource changes nothing: the URL stays and no dialog opens.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
        assertEquals(panel, shadowOf(web).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // A main-frame error loads about:blank and shows the offline dialog; finishing about:blank
        // hides the loader but, unlike PANEL, leaves the WebView invisible.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals("📡 عدم اتصال 😕", shadowOf(Page.dialog()).getTitle().toString());
    }

    @Test
    public void offlineStartShowsTheDialogAndRetryLoadsOnceOnline() {
        // Offline at start, nothing is loaded and the loader is hidden; once online, the positive
        // (retry) button loads PANEL, with fingerprint=0 since this test set no fingerprint_login.
        Page.setOnline(false);
        MainActivity activity = Page.start();
        assertNull(shadowOf(Page.web(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());

        Page.setOnline(true);
        Page.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(Page.web(activity)).getLastLoadedUrl().startsWith(PANEL + "?fingerprint=0&"));
    }

    @Test
    public void offlineDialogInternetSettingsOpensWifiSettingsAndFinishes() {
        Page.setOnline(false);
        MainActivity activity = Page.start();

        // The negative button opens the Wi-Fi settings and finishes the activity.
        Page.click(AlertDialog.BUTTON_NEGATIVE);

        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineDialogExitRunsTheExit() {
        Page.setOnline(false);
        MainActivity activity = Page.start();
        Page.assertExitsThrough(activity, () -> Page.click(AlertDialog.BUTTON_NEUTRAL));
    }

    @Test
    public void backGoesBackInTheWebViewElseAsksThePageToExit() {
        MainActivity activity = Page.start();
        WebView web = Page.web(activity);

        // Back calls goBack only when the WebView can go back; otherwise the count stays at 1 and
        // the page's show_exit_app() is run through a javascript: URL.
        shadowOf(web).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("javascript:show_exit_app();", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void zipChooserPassesOnlyABackupNamedZip() {
        MainActivity activity = Page.start();
        // This document id decodes to a path ending in a backup-style zip name, so it passes with
        // no toast; a plain backup.zip and a downloads-provider id with no file name both give
        // null and the warning toast.
        Uri backup = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fshop_BK12345-20240131.zip");

        assertArrayEquals(new Uri[] {backup}, choose(activity, backup));
        assertNull(Page.toast());
        assertNull(choose(activity, Uri.parse("content://com.android.externalstorage.documents/document/primary%3Abackup.zip")));
        assertEquals("فقط فایل‌های ZIP با نام معتبر انتخاب کنید.", Page.toast());
        // Clears the first warning so the next assertion proves a new toast was shown.
        Page.clearToasts();
        assertNull(choose(activity, Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A42")));
        assertEquals("فقط فایل‌های ZIP با نام معتبر انتخاب کنید.", Page.toast());
        // A provider whose document ids are numbers: the name is the document's display name.
        Robolectric.buildContentProvider(Documents.class).create("test.documents");
        Uri numbered = Uri.parse("content://test.documents/document/42");
        assertArrayEquals(new Uri[] {numbered}, choose(activity, numbered));
    }

    /** A document provider that names each document a backup. */
    public static class Documents extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"shop_BK12345-20240131.zip"});
            return cursor;
        }
        public String getType(Uri uri) { return "application/zip"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The page's file input: the chooser opens the document picker for zips, the user picks uri. */
    private static Uri[] choose(MainActivity activity, Uri uri) {
        WebView web = Page.web(activity);
        List<Uri[]> got = new ArrayList<>();
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, null));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("application/zip", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, got.size());
        return got.get(0);
    }

    /**
     * A GET request for PANEL with no headers, no gesture and no redirect, differing only in
     * isForMainFrame.
     */
    static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(PANEL); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
