/*
 * Drives the page's download bridge calls against a local MockWebServer and checks the saved file,
 * the toast and the share chooser. Each test gets a fresh activity, a fresh external files folder
 * and a server on a free loopback port. Responses are queued before each call, and the server's
 * request count shows whether a call reached it. Toasts from finished downloads are awaited with
 * Page.awaitToast, while refusals and the offline case are read at once with Page.toast.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The page's downloads (update, backup, report), served by a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * 20,000 bytes filled with i cast to byte, so the values run 0 to 127, then from -128 upward,
     * repeating every 256; a truncated or reordered file would not match.
     */
    private final byte[] content = new byte[20000];
    private MainActivity activity;
    private File files;

    @Before
    public void startServerAndApp() throws Exception {
        // FileProvider caches the folders it read in a static map per authority; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Port 0 lets the system pick a free port, which server.url then uses in the addresses it
        // builds.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        // A fresh activity is started, and every download must land in its external files folder.
        activity = Page.start();
        files = activity.getExternalFilesDir(null);
        ShadowStatFs.registerStats(files, 100_000, 100_000, 100_000); // 390 MB free
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndOffersItToShare() throws IOException {
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        // The bridge object named Android downloads the APK and names it after the version, giving
        // 1.9.0.apk.
        Page.bridge(activity, "Android").update(server.url("/app.apk").toString(), "1.9.0");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already showing when the call returns.
        assertTrue(progress.isShowing());

        assertEquals("✅ فایل آپدیت دانلود شد، آماده اشتراک‌گذاری 📦", Page.awaitToast());
        assertFalse(progress.isShowing());
        // Once the download ends, progress stands at 100 and the dialog is closed.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());
        // The saved bytes must equal the served content, under HesabYarMan/update.
        assertArrayEquals(content, Files.readAllBytes(new File(files, "HesabYarMan/update/1.9.0.apk").toPath()));
        assertShared("application/vnd.android.package-archive", "/update/1.9.0.apk");
    }

    @Test
    public void updateOfflineOrHttpErrorGivesItsToast() {
        Page.setOnline(false);
        Page.bridge(activity, "Android").update(server.url("/app.apk").toString(), "1.9.0");
        // While offline, the call gives the connection toast without sending a request.
        assertEquals("❌ اتصال  با حسابیارمـن برقرار نیست", Page.toast());

        Page.setOnline(true);
        Page.clearToasts();
        server.enqueue(new MockResponse().setResponseCode(404));
        Page.bridge(activity, "Android").update(server.url("/app.apk").toString(), "1.9.0");
        assertEquals("❌ خطا در دریافت فایل", Page.awaitToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only the 404 request was sent; the offline call sent none.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void dlSavesTheBackupZipAndOffersItToShare() throws IOException {
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        // The backup name gets a .zip extension under HesabYarMan/Backup.
        Page.bridge(activity, "backup").dl(server.url("/backup").toString(), "shop_BK12345-20240131");

        assertEquals("دانلود کامل شد", Page.awaitToast());
        assertArrayEquals(content, Files.readAllBytes(new File(files, "HesabYarMan/Backup/shop_BK12345-20240131.zip").toPath()));
        assertShared("application/zip", "/backup/shop_BK12345-20240131.zip");
    }

    @Test
    public void downloadReportSavesUnderItsShopAndOffersItToShare() throws IOException {
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        Page.bridge(activity, "Report").download_report(server.url("/report").toString(), "sales-1403", "shop7", "pdf");

        assertEquals("دانلود گزارش کامل شد 📄", Page.awaitToast());
        assertArrayEquals(content, Files.readAllBytes(new File(files, "HesabYarMan/Report/shop7/sales-1403.pdf").toPath()));
        assertShared("application/*", "/report/shop7/sales-1403.pdf");
    }

    @Test
    public void namesThatLeaveTheirFolderAreRefused() {
        String url = server.url("/x").toString();
        // A name containing .. in the file name or in the shop folder is refused before any
        // request, and each call gives its own error toast.
        Page.bridge(activity, "backup").dl(url, "../../evil");
        assertEquals("خطا در ساخت مسیر ذخیره‌سازی", Page.toast());
        Page.bridge(activity, "Report").download_report(url, "../../evil", "shop7", "pdf");
        assertEquals("خطا در ساخت مسیر ذخیره گزارش ❌", Page.toast());
        Page.clearToasts();
        Page.bridge(activity, "Report").download_report(url, "evil", "../..", "pdf");
        assertEquals("خطا در ساخت مسیر ذخیره گزارش ❌", Page.toast());
        Page.bridge(activity, "Android").update(url, "../../evil");
        assertEquals("❌ خطا در دریافت فایل", Page.toast());

        // No request reached the server, and no file landed beside or above the files folder.
        assertEquals(0, server.getRequestCount());
        assertFalse(new File(files, "evil.zip").exists() || new File(files.getParentFile(), "evil.zip").exists());
    }

    @Test
    public void httpErrorsGiveTheirToasts() {
        server.enqueue(new MockResponse().setResponseCode(404));
        Page.bridge(activity, "backup").dl(server.url("/backup").toString(), "shop_BK12345-20240131");
        assertEquals("خطا در دریافت فایل", Page.awaitToast());
        // A failed response leaves no file behind.
        assertFalse(new File(files, "HesabYarMan/Backup/shop_BK12345-20240131.zip").exists());

        Page.clearToasts();
        server.enqueue(new MockResponse().setResponseCode(500));
        Page.bridge(activity, "Report").download_report(server.url("/report").toString(), "sales-1403", "shop7", "pdf");
        assertEquals("خطا در دریافت گزارش ❌", Page.awaitToast());
        assertFalse(new File(files, "HesabYarMan/Report/shop7/sales-1403.pdf").exists());
    }

    /** The file is offered through the app's FileProvider in a chooser. */
    private void assertShared(String type, String path) {
        // The next started activity must be a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The file is shared as a content URI of the app's fileprovider authority, with its path
        // taken from the saved file's place under HesabYarMan and read permission granted.
        assertEquals("content://net.talrolor.hesabyarman.fileprovider" + path, uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
