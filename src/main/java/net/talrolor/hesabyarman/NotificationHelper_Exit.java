package net.talrolor.hesabyarman;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

// کلاس کمکی برای ارسال اعلان خروج از برنامه
public class NotificationHelper_Exit {
    // شناسه یکتا برای کانال اعلان
    private static final String CHANNEL_ID = "exit_channel_id";
    private static final String CHANNEL_NAME = "App Exit Notifications";

    // متد برای نمایش اعلان "بسته شدن برنامه"
    public static void showNotificationOnce(Context context) {

        // Records the start time under "date_start" in the form "weekday-day-month year ساعت
        // HH:mm:ss". MyService_Rebot shows this value when "date_end" is missing.
        Calendar calendar_start = Calendar.getInstance();
        int year_start = calendar_start.get(Calendar.YEAR);
        int month_start = calendar_start.get(Calendar.MONTH);
        int dayOfMonth_start = calendar_start.get(Calendar.DATE);

        // Only year, month and day are passed, so the Jalali date is computed for midnight. The
        // time of day comes separately from calendar_start.
        JalaliCalendar jalaliCalendar_start = new JalaliCalendar(
                new GregorianCalendar(year_start, month_start, dayOfMonth_start));

        String dayOfWeek_start = jalaliCalendar_start.getDayOfWeekDayMonthString();
        int year_form_start = jalaliCalendar_start.getYear();

        SimpleDateFormat simpleDateFormat_start = new SimpleDateFormat("HH:mm:ss");
        String currentTime_start = simpleDateFormat_start.format(calendar_start.getTime());

        // Both values are saved before the permission check, so they are stored even when no
        // notification is posted.
        save_data(context, "date_start",
                dayOfWeek_start + " " +
                        year_form_start + " " +
                        "ساعت" + " " + currentTime_start);
        // Pay writes "off" to this key during its exit sequence.
        save_data(context, "run_app", "on");

        // اگر کاربر اندروید 13 یا بالاتر باشه، باید مجوز نوتیفیکیشن رو چک کنیم
        if (
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) { // Permission not granted
            // On Android 13 and later without POST_NOTIFICATIONS, the method returns after saving
            // and posts nothing.
            return;
        }

        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.login);

        // برای اندروید 8 (Oreo) و جدیدتر، باید کانال اعلان بسازیم
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createExitChannel();


            NotificationChannels.setAppClosedDescription(channel);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }


        // ساخت اعلان با استفاده از NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_stat_notifaction); // آیکون اعلان
        builder.setContentTitle("📲 نسخه: 1.8"); // عنوان اعلان
        // If "date_end" was never saved, the text ends in "null".
        builder.setContentText("⏰ آخرین فعالیت: " + get_date(context, "date_end")); // توضیح اعلان
        builder.setPriority(NotificationCompat.PRIORITY_HIGH); // اولویت بالا
        // An ongoing notification cannot be swiped away by the user.
        builder.setOngoing(true);
        builder.setAutoCancel(false); // اعلان بعد از کلیک بسته نشه

        // تنظیم صدای اعلان بر اساس نسخه اندروید
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // Below O, the sound comes from the notification itself. From O on, the channel
            // decides the sound and the value set on the builder is ignored.
            builder.setSound(sound); // صدای اعلان برای اندروید پایین‌تر از 8
        } else {
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultSound); // صدای اعلان برای اندروید 8 و بالاتر
        }




        // گرفتن سرویس اعلان‌های سیستم
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // پاک کردن همه اعلان‌های قبلی
        notificationManager.cancelAll();

        // ارسال اعلان جدید
        // Uses id 1, the same id MyService_Rebot passes to startForeground.
        notificationManager.notify(1, builder.build());


    }

    // متد برای دریافت Token ذخیره‌شده از SharedPreferences


    public static String get_date(Context context,
                                  String key) {
        // Returns null when the key was never saved.
        return context.getSharedPreferences("myPrfes", Context.MODE_PRIVATE).getString(key, null);

    }

    public static void save_data(Context context,
                                 String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPrfes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but readers in this process see the new value
        // immediately.
        editor.apply();
    }


}
