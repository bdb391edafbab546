/*
 * Runs a foreground service that keeps a notification showing the last recorded activity time,
 * read from the shared "myPrfes" preferences. onCreate registers the notification channel and
 * raises the static isServiceRunning flag that MyWorker polls. onStartCommand builds the
 * notification and calls startForeground, then returns START_STICKY so the system recreates the
 * service after killing it. onDestroy clears the flag and starts MyService. Pay starts this
 * service when it stops MyService, so each service starts the other when it goes away.
 */
package net.talrolor.hesabyarman;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyService_Rebot extends Service {

    /**
     * On Oreo and later a notification is not shown unless a channel with this id is registered,
     * so this id must match the channel that NotificationChannels.createRebootChannel builds.
     */
    private static final String CHANNEL_ID = "my_service_reboot_channel";
    /**
     * Filled again on each onStartCommand from preferences and used only to build that call's
     * notification text.
     */
    public String date_end;
    public String ativity;

    /**
     * Static, so it lives per process: after the system kills the process it reads false again,
     * and MyWorker then starts this service.
     */
    public static boolean isServiceRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel(); // ساخت کانال قبل از هر چیز
        // Set here rather than in onStartCommand, so the flag is true as soon as an instance
        // exists, even before the notification is posted.
        isServiceRunning = true;
    }

    private void createNotificationChannel() {
        // برای اندروید 8 (Oreo) و جدیدتر الزامی است
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.logoff);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();


            NotificationChannel channel = NotificationChannels.createRebootChannel();

            NotificationChannels.setPaymentDescription(channel);
            channel.enableLights(true);

            NotificationChannels.setGreenLight(channel);
            channel.enableVibration(true);

            // Pattern is wait 0 ms, vibrate 500, pause 300, vibrate 500; the builder gets the same
            // array for devices older than Oreo, which have no channels.
            channel.setVibrationPattern(new long[]{0, 500, 300, 500});
            // A channel's sound, lights and vibration are fixed once it is first registered;
            // registering the same id again only updates its name and description, so changes here
            // take effect only under a new channel id or after reinstalling.
            channel.setSound(sound, audioAttributes);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // getSystemService can return null, and then no channel is registered.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }


        }
    }

    /**
     * Returns null when the key was never saved.
     */
    public String get_data(String key) {
        return getSharedPreferences("myPrfes", MODE_PRIVATE).getString(key, null);
    }

    @Override
    public void onDestroy() {
        isServiceRunning = false;

        // Targets MyService, not this class, so destroying this service hands control to the other
        // one.
        Intent intent = new Intent(this, MyService.class);

        stopSelf();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannels.startRebootService(this, intent);
        } else {
            startService(intent);
        }
        Toast.makeText(getApplicationContext(), "🔁 سرویس مجدداً راه‌اندازی شد", Toast.LENGTH_LONG).show();
        super.onDestroy();

    }


    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        Intent notificationIntent = new Intent(this, Login.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // آماده سازی متغیر ها
        Calendar calendar = Calendar.getInstance();
        JalaliCalendar jalaliCalendar = new JalaliCalendar(new GregorianCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.format(calendar.getTime());

        ativity = "📌 آخرین فعالیت: ";

        date_end = get_data("date_end");

        String messageBody;
        // Falls back to date_start when date_end is missing or empty. If both are missing,
        // concatenation renders null as the text "null" after the prefix.
        if (date_end == null || date_end.isEmpty()) {
            date_end = get_data("date_start");
            messageBody = ativity + date_end;
        } else {
            messageBody = ativity + date_end;
        }

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_stat_notifaction);
        builder.setContentTitle("🔄 نسخه: 1.8");
        builder.setContentText(messageBody); // متن اصلی
        builder.setContentIntent(pendingIntent);
        builder.setColor(ContextCompat.getColor(this, R.color.black_dark));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody + " 📅"); // متن گسترده
        builder.setStyle(bigTextStyle);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH); // اولویت بالا
        builder.setVibrate(new long[]{0, 500, 300, 500});
        builder.setLights(Color.GREEN, NotificationChannels.LIGHT_ON_MS, NotificationChannels.LIGHT_OFF_MS); // رنگ چراغ نوتیفیکیشن
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(false); // پاک شدن خودکار نوتیف


        // Start foreground service
        int notificationId = 1;

        // شروع سرویس
        startForeground(notificationId, builder.build());

        // START_STICKY asks the system to recreate the service after it kills it; onStartCommand
        // then runs again with a null intent, which this method never reads.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }
}
