/*
 * Posts a one-off notification whose title and message come from a model_notifaction, with a
 * custom sound and a tap action that opens MainActivity in a new task. On Oreo and later it
 * registers the channel on every call before posting. The builder targets CHANNEL_ID, so the
 * channel from NotificationChannels.createYarmanChannel must carry the same id. The caller picks
 * notificationId: reusing an id replaces the earlier notification, and a new id adds another one.
 */
package net.talrolor.hesabyarman;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    private static final String CHANNEL_ID = "yarman_notification_channel";

    public static void showNotification(Context context, model_notifaction notificationModel, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify);

        // تنظیمات کانال برای اندروید ۸ به بالا
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createYarmanChannel();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(sound, audioAttributes);
            // Registering a channel id that already exists leaves its sound unchanged, so the
            // sound set here takes effect only when the channel is first created.
            notificationManager.createNotificationChannel(channel);
        }

        // Intent برای کلیک روی نوتیفیکیشن
        Intent intent = new Intent(context, MainActivity.class);

        // NEW_TASK together with CLEAR_TASK clears any activities already in the task before
        // MainActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Every call uses request code 0, so all these notifications share one PendingIntent;
        // UPDATE_CURRENT replaces its extras with those of the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle(notificationModel.getTitle()); // ست کردن عنوان
        builder.setContentText(notificationModel.getMsg()); // ست کردن پیام
        builder.setSound(sound); // ست کردن صدا
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH); // اولویت بالا

        // نمایش اعلان
        notificationManager.notify(notificationId, builder.build());
    }
}
