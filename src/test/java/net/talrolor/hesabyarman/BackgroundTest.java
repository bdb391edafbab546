/*
 * Checks the app's background behaviour under Robolectric. It covers the process lifecycle flag
 * and the periodic worker, the two foreground services and what starts them, the boot receiver,
 * the worker itself and the notifications. Services are built with Robolectric controllers, and
 * time is moved forward with Page.idleFor. Started services and posted notifications are read from
 * the application's and the notification manager's shadows. The static running flags and the local
 * notification backend are reset after each test, so one test's state does not reach the next.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import backend.NotificationBackend;

/** App's start, the services, the boot receiver, the worker and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Local notification server, started only by the notification-service tests and stopped in
     * tearDown.
     */
    private NotificationBackend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        // The running flags are static, so they outlive the service instances and are cleared
        // here.
        MyService.isServiceRunning = false;
        MyService_Rebot.isServiceRunning = false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null while no notification with that id has been posted, which the await conditions
     * below rely on.
     */
    private static Notification posted(int id) {
        return shadowOf(manager()).getNotification(id);
    }

    /** Checks the notification's channel, which must exist for it to be shown, and returns its text. */
    private static String text(Notification notification, String channel) {
        // Fails unless the notification names this channel and the channel was created; the result
        // is the title and text joined by a bar, for example T|M.
        assertEquals(channel, notification.getChannelId());
        assertNotNull(manager().getNotificationChannel(channel));
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static long started(Class<?> service) {
        // Counts every start of the service recorded so far in the test, not only the latest.
        return shadowOf(app()).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent().getClassName().equals(service.getName())).count();
    }

    @Test
    public void appFlagsTheBackgroundAndEnqueuesMyWorkerEvery15Minutes() throws Exception {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        SharedPreferences state = app().getSharedPreferences("app_state", Context.MODE_PRIVATE);
        // Applying ON_STOP first puts the process in a known state before the sequence runs.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP); // from whatever state earlier tests left
        for (boolean background : new boolean[] {false, true, false}) {
            process.handleLifecycleEvent(background ? Lifecycle.Event.ON_STOP : Lifecycle.Event.ON_START);
            // The default is the opposite of the expected value, so a missing key fails the check:
            // ON_START must write false and ON_STOP must write true.
            assertEquals(background, state.getBoolean("app_closed", !background));
        }
        // First entry of the unique work named MyWorker, tagged with the worker's class name.
        WorkInfo work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("MyWorker").get().get(0);
        assertTrue(work.getTags().contains(MyWorker.class.getName()));
        // The interval is read from WorkManager's own database on a separate thread, and it must
        // be 15 times 60,000, that is 900,000 ms.
        assertEquals(15 * 60_000L, (long) CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app())
                .getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString()).intervalDuration).get());
    }

    @Test
    public void myServiceRecordsTheLoginAndStartsTheNotificationServiceOnceATokenIsSaved() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // date_end later shows up as E in the exit notification's text.
        Page.prefs().edit().putString("date_end", "E").commit();
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        assertTrue(MyService.isServiceRunning);
        text(shadowOf(service).getLastForegroundNotification(), MainActivity.CHANNEL_ID);
        assertEquals("on", Page.prefs().getString("run_app", null));
        String start = Page.prefs().getString("date_start", "");
        // date_start must look like a word-number-word date, then four digits, a label and an
        // hh:mm:ss time.
        assertTrue(start, start.matches("\\S+-\\d+-\\S+ \\d{4} ساعت \\d\\d:\\d\\d:\\d\\d"));
        // Besides the foreground notification, id 1 on the exit channel shows the version and
        // date_end.
        assertEquals("📲 نسخه: 1.8|⏰ آخرین فعالیت: E", text(posted(1), "exit_channel_id"));
        assertTrue((posted(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // With no token saved yet, the notification service has not been started after one second.
        Page.idleFor(1000);
        assertEquals(0, started(service_notifaction.class));
        Page.prefs().edit().putString("token", "T").commit();
        Page.idleFor(30_000);
        // Once a token is saved, the notification service starts within 30 s, and a further 60 s
        // does not start it a second time.
        assertEquals(1, started(service_notifaction.class));
        Page.idleFor(60_000);
        assertEquals(1, started(service_notifaction.class));
    }

    @Test
    public void withoutNotificationPermissionMyServiceOnlySavesAndDestroyedStopsItsCheck() {
        shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        assertEquals("on", Page.prefs().getString("run_app", null));
        assertNotNull(Page.prefs().getString("date_start", null));
        // Without the permission only one notification exists, and id 1 is on the main channel
        // rather than the exit channel.
        assertEquals(1, shadowOf(manager()).size());
        text(posted(1), MainActivity.CHANNEL_ID);

        // After destroy, saving a token and idling for 61 s start no notification service, so the
        // check ended with the service.
        controller.destroy();
        assertFalse(MyService.isServiceRunning);
        Page.prefs().edit().putString("token", "T").commit();
        Page.idleFor(61_000);
        assertEquals(0, started(service_notifaction.class));
    }

    @Test
    public void rebotShowsTheLastActivityAndDestroyedRestartsMyService() {
        Page.prefs().edit().putString("date_end", "E").putString("date_start", "S").commit();
        ServiceController<MyService_Rebot> controller = Robolectric.buildService(MyService_Rebot.class).create().startCommand(0, 1);
        assertTrue(MyService_Rebot.isServiceRunning);
        // When both dates are set, the foreground notification shows date_end.
        assertEquals("🔄 نسخه: 1.8|📌 آخرین فعالیت: E",
                text(shadowOf(controller.get()).getLastForegroundNotification(), "my_service_reboot_channel"));

        // Destroying the service starts MyService once and shows the restart toast.
        controller.destroy();
        assertFalse(MyService_Rebot.isServiceRunning);
        assertEquals(1, started(MyService.class));
        assertEquals("🔁 سرویس مجدداً راه‌اندازی شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rebotShowsDateStartWhenDateEndIsMissingOrEmpty() {
        for (String dateEnd : new String[] {null, ""}) {
            // Storing null removes the key, so both a missing and an empty date_end fall back to
            // date_start, S.
            Page.prefs().edit().putString("date_end", dateEnd).putString("date_start", "S").commit();
            MyService_Rebot service = Robolectric.buildService(MyService_Rebot.class).create().startCommand(0, 1).get();
            assertTrue(text(shadowOf(service).getLastForegroundNotification(), "my_service_reboot_channel").endsWith(": S"));
        }
    }

    @Test
    public void bootCompletedStartsMyServiceAndRebotAnyOtherActionNothing() {
        // Called directly with the locked-boot action, the receiver starts nothing.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertEquals(0, started(MyService.class));
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches the receiver only when the main looper runs; it then starts
        // MyService exactly once and MyService_Rebot at least once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, started(MyService.class));
        assertTrue(started(MyService_Rebot.class) > 0);
    }

    @Test
    public void myWorkerStartsRebotOnlyWhenItIsNotRunningAndSucceeds() {
        MyWorker worker = new MyWorker(app(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), null, 0,
                Runnable::run, null, null, null, null));
        MyService_Rebot.isServiceRunning = true;
        // Earlier starts are cleared so that only this worker's starts are counted.
        shadowOf(app()).clearStartedServices();
        // With the flag set, the worker starts nothing but still succeeds; once the flag is
        // cleared, it starts MyService_Rebot.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        assertEquals(0, started(MyService_Rebot.class));
        MyService_Rebot.isServiceRunning = false;
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        assertTrue(started(MyService_Rebot.class) > 0);
    }

    @Test
    public void notificationHelperPostsTheModelAndATapOpensMainActivity() throws Exception {
        NotificationHelper.showNotification(app(), new model_notifaction("T", "M"), 7);
        assertEquals("T|M", text(posted(7), "yarman_notification_channel"));
        // Sending the content intent and then running the main looper starts MainActivity.
        posted(7).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationServiceShowsTheTokensNotificationsAfter1sAndEvery30s() throws Exception {
        backend = NotificationBackend.start();
        // The saved token contains a space, and the entry for the other token must never be
        // posted.
        backend.add("T 1", "1", "A", "a");
        backend.add("other", "2", "X", "x");
        Page.prefs().edit().putString("token", "T 1").commit();
        service_notifaction service = Robolectric.buildService(service_notifaction.class).create().get();
        // On create, the service goes to the foreground with notification id 2 on notif_channel.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        text(posted(2), "notif_channel");

        Page.idleFor(1000);
        // Each entry is posted under the hash code of its id, so entry 1 uses "1".hashCode(),
        // which is 49.
        Page.await(() -> posted("1".hashCode()) != null);
        assertEquals("📢 A|💬 a", text(posted("1".hashCode()), "notif_channel"));
        backend.add("T 1", "3", "C", "c");
        Page.idleFor(30_000);
        Page.await(() -> posted("3".hashCode()) != null);
        // Three notifications exist: the foreground one, entry 1, and entry 3, which was added
        // after start; the other token's entry is absent.
        assertEquals(3, shadowOf(manager()).size());
    }

    @Test
    public void notificationServiceSkipsEntriesWithoutIdAndThoseWhoseReadIsNotOk() throws Exception {
        backend = NotificationBackend.start();
        backend.add("T", "5", "A", "a");
        // A second entry with id 5 does not replace the first, as the A text checked below shows.
        backend.add("T", "5", "B", "b");
        // An entry without an id is never posted.
        backend.add("T", null, "N", "n");
        backend.add("T", "6", "C", "c");
        Page.prefs().edit().putString("token", "T").commit();
        Robolectric.buildService(service_notifaction.class).create();
        Page.idleFor(1000);
        Page.await(() -> posted("6".hashCode()) != null);
        assertEquals("📢 A|💬 a", text(posted("5".hashCode()), "notif_channel"));
        // Three notifications exist: the foreground one, id 5 and id 6.
        assertEquals(3, shadowOf(manager()).size());
    }
}
