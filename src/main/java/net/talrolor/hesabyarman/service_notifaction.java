/*
 * Foreground service that polls a backend every 30 seconds for notifications belonging to the
 * stored token and shows them. onCreate registers the channel, enters the foreground and then
 * starts a main-thread loop on the shared handler. Each tick starts a worker thread through
 * ServiceCheckTask, which fetches a JSON array, marks each entry read on the server and posts a
 * notification only when that call confirms. Network work stays off the main thread, and onDestroy
 * clears the handler to end the loop.
 */
package net.talrolor.hesabyarman;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class service_notifaction extends Service {

    /**
     * new Handler() binds to the looper of the thread that constructs the service, which is the
     * main thread, so the polling loop runs there and may only start threads, never block on the
     * network.
     */
    private final Handler handler = new Handler();
    private final Runnable checker = new ServiceCheckTask(this, 1);

    public static void startNotificationCheck(service_notifaction service) {
        service.checkNotification();
    }

    public static void invokeCheckBody(service_notifaction service) {
        service.checkNotificationBody();
    }
    public static Handler getHandler(
            service_notifaction service) {
        return service.handler;
    }
    /**
     * Both builders use this id, and it matches the notif_channel id that the two channel helpers
     * create; on API 26 and above, a notification whose channel is not registered is not shown.
     */
    private static final String CHANNEL_ID = "notif_channel";
    private static final int FOREGROUND_ID = 2;

    /**
     * A fresh thread starts on every tick, so a slow request never blocks the main-thread loop; a
     * check that takes longer than 30 seconds overlaps the next one.
     */
    private void checkNotification() {
        new Thread(new ServiceCheckTask(this, 0)).start();
    }

    /**
     * The vibration pattern means 0 ms delay, 400 ms on, 200 ms off, 400 ms on. Once the channel
     * exists, running this again cannot change its sound or vibration.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // URI صدای notify در پوشه res/raw
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify);

            // تنظیمات صدا
            android.media.AudioAttributes audioAttributes = new android.media.AudioAttributes.Builder()
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION) // نوع محتوا
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION) // نوع استفاده
                    .build();

            // ایجاد کانال
            NotificationChannel channel = NotificationChannels.createManagementChannel();
            NotificationChannels.setAnnouncementsDescription(channel);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);

            // تنظیم وایبریشن
            channel.setVibrationPattern(new long[]{0, 400, 200, 400});

            // اختصاص صدای سفارشی
            channel.setSound(soundUri, audioAttributes);

            // ثبت کانال در سیستم
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }



    public static void rerunNotificationCheck(service_notifaction service) {
        service.checkNotification();
    }

    /**
     * Makes a blocking GET with the URL-encoded token and parses the whole body as a JSON array.
     * Any failure, such as an HTTP error status (getInputStream throws), no network, or a body
     * that is not an array, returns null.
     */
    private JSONArray getNotifications(String token) {
        try {
            URL url = new URL("https://api.backend.example/Notification/notification?token=" + URLEncoder.encode(token, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            } finally {
                conn.disconnect();
            }
            return new JSONArray(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on a worker thread and does nothing without a stored token. For example,
     * [{"id":"7","title":"Hi"}] yields the title Hi, the default message text and, if the server
     * confirms, notification id "7".hashCode() = 55.
     */
    private void checkNotificationBody() {
        SharedPreferences prefs = getSharedPreferences("myPrfes", MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) return;

        JSONArray arr = getNotifications(token);
        // A failed request and an empty array both end this tick quietly, and the next tick tries
        // again.
        if (arr == null || arr.length() == 0) return;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;

            if (!obj.has("id")) continue;

            String id = obj.optString("id");
            String title = obj.optString("title", "پیام جدید");
            String msg = obj.optString("msg", "شما یک پیام جدید دارید");

            // Marking comes before showing, so if the mark fails, nothing is shown for this entry
            // on this tick.
            boolean readStatus = markNotificationAsRead(id, token);
            if (readStatus) {
                showNotification(id.hashCode(), title, msg);
            }
        }
    }

    /**
     * Returns true when the response body contains the substring ok anywhere, so {"status":"ok"}
     * gives true and {"status":"error"} gives false. Any exception, HTTP error status included,
     * gives false.
     */
    private boolean markNotificationAsRead(String id, String token) {
        try {

            URL url = new URL("https://api.backend.example/Notification/notification_read?id="
                    + URLEncoder.encode(id, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            StringBuilder resp = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    resp.append(line);
                }
            } finally {
                conn.disconnect();
            }
            return resp.toString().contains("ok");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * After a 1 s first delay, the anonymous Runnable starts a check and re-posts itself every
     * 30000 ms. It is not the checker field, so only removeCallbacksAndMessages(null) in onDestroy
     * removes it.
     */
    private void scheduleChecker() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rerunNotificationCheck(service_notifaction.this);
                getHandler(service_notifaction.this).postDelayed(this, 30000);
            }
        }, 1000);
    }
    private void showNotification(int id, String title, String msg) {
        String emojiTitle = "📢 " + title;  // ایموجی دلخواه
        String emojiMsg = "💬 " + msg;        // ایموجی دلخواه

        // تعریف URI صدای notify از پوشه res/raw
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.media.AudioAttributes audioAttributes = new android.media.AudioAttributes.Builder()
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel channel = NotificationChannels.createNotifChannel();
            channel.setShowBadge(true);
            channel.setSound(soundUri, audioAttributes);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is mandatory for PendingIntents on API 31 and above. With request code 0
        // and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent that opens Login in
        // a new, cleared task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;  // اضافه کردن FLAG_IMMUTABLE برای Android 6.0+
        }
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_stat_notifaction);
        builder.setContentTitle(emojiTitle);
        builder.setContentText(emojiMsg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(emojiMsg);
        builder.setStyle(style);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        builder.setVibrate(new long[]{0, 500, 250, 500}); // فعال کردن وایبریشن
        builder.setLights(Color.BLUE, NotificationChannels.LIGHT_ON_MS, NotificationChannels.LIGHT_OFF_MS);
        builder.setContentIntent(pending);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // A failure is only logged, so the caller's loop goes on to the remaining entries.
        try {
            manager.notify(id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the ongoing notification that a foreground service needs and calls startForeground
     * with id 2 on CHANNEL_ID, so the channel must already be registered.
     */
    private void startForegroundService() {
        Intent intent = new Intent(this, Login.class);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle("🔔 سرویس اعلان فعال است");
        builder.setSmallIcon(R.drawable.ic_stat_notifaction);
        builder.setContentIntent(pending);
        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSound(null);
        builder.setVibrate(new long[]{0, 400, 200, 400});
        builder.setLights(Color.BLUE, NotificationChannels.LIGHT_ON_MS, NotificationChannels.LIGHT_OFF_MS);
        builder.setAutoCancel(false);

        startForeground(FOREGROUND_ID, builder.build());
    }


    /**
     * The order matters: the channel has to exist before startForeground posts on it, and
     * foreground state is entered before polling begins.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        startForegroundService();
        scheduleChecker();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clearing the handler does not interrupt worker threads already started, and they may still
     * post notifications after the service is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(checker);
        // توقف حلقه‌ی بررسی دوره‌ای که در scheduleChecker ثبت شده است
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
