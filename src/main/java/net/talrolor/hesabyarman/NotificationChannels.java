/*
 * Static helpers that build NotificationChannel objects with fixed ids, names and importance, set
 * their descriptions and light colour, and start services in the foreground. None of them
 * registers a channel: callers pass the result to NotificationManager.createNotificationChannel.
 * NotificationChannel and startForegroundService exist only from API 26, so these helpers may be
 * called only on API 26 or higher.
 */
package net.talrolor.hesabyarman;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;

public abstract class NotificationChannels {

    /**
     * On and off times of the notification light, one pair for every notification that sets it.
     */
    public static final int LIGHT_ON_MS = 1000;
    public static final int LIGHT_OFF_MS = 1000;

    public static void placeholder() {

    }

    /**
     * The service started this way must call startForeground within the system's time limit, or
     * the system stops it.
     */
    public static void startRebootService(MyService_Rebot service, Intent serviceIntent){
        service.startForegroundService(serviceIntent);
    }
    public static void startPayService(Pay pay, Intent serviceIntent){
        pay.startForegroundService(serviceIntent);
    }
    public static void startTransactionService(Transaction transaction, Intent serviceIntent){
        transaction.startForegroundService(serviceIntent);
    }
    public static NotificationChannel createExitChannel(){
        return  new NotificationChannel(
                "exit_channel_id",
                "App Exit Notifications",
                NotificationManager.IMPORTANCE_HIGH
        );
    }
    public static NotificationChannel createChannel(String CHANNEL_ID, String CHANNEL_NAME) {
        return new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }
    public static NotificationChannel createRebootChannel(){
        return  new NotificationChannel("my_service_reboot_channel", "⏰ سرویس ریبوت حسابیارمن", NotificationManager.IMPORTANCE_HIGH);
    }
    public static void setAppClosedDescription(NotificationChannel channel){
        channel.setDescription("وقتی برنامه بسته شد نوتیف ظاهر می\u200cشود");
    }
    public static void setAnnouncementsDescription(NotificationChannel channel){
        channel.setDescription("کانال اعلان ها");
    }
    public static void setBankMessagesDescription(NotificationChannel channel){
        channel.setDescription("📩 مدیریت پیامک\u200cهای بانکی");
    }
    public static void setPaymentDescription(NotificationChannel channel){
        channel.setDescription("💳 نوتیفیکیشن فعالیت پایانی 🏦");
    }
    public static void setGreenLight(NotificationChannel channel){
        channel.setLightColor(Color.GREEN);
    }
    /**
     * Shares the id notif_channel with createNotifChannel but has a different name. Whichever is
     * registered first fixes sound, vibration and lights, because re-registering an existing id
     * updates only its name, its description and, in limited cases, its importance.
     */
    public static NotificationChannel createManagementChannel(){
        return  new NotificationChannel("notif_channel", "مدیریت اعلان ها", NotificationManager.IMPORTANCE_HIGH);
    }
    public static NotificationChannel createNotifChannel(){
        return  new NotificationChannel("notif_channel", "Notification Channel", NotificationManager.IMPORTANCE_HIGH);
    }
    public static NotificationChannel createYarmanChannel(){
        return  new NotificationChannel("yarman_notification_channel", "یادآوری حساب یار", NotificationManager.IMPORTANCE_HIGH);
    }
}
