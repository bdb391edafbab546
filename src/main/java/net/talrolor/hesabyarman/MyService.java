package net.talrolor.hesabyarman;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

/**
 * Foreground service that runs while the app is in use. Each start records the login through
 * NotificationHelper_Exit, and a periodic task starts service_notifaction once a token is saved.
 */
public class MyService extends Service {

    // The same id NotificationHelper_Exit posts the login notification under, so it replaces this one.
    private static final int NOTIF_ID = 1;

    /**
     * True from onCreate to onDestroy. MainActivity and Pay read it before stopping the service.
     */
    public static boolean isServiceRunning = false;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checker = new TokenCheck();

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(NotificationChannels.createChannel(MainActivity.CHANNEL_ID, "حسابیارمن"));
            }
        }
        // Like service_notifaction's check: the first run after 1000 ms.
        handler.postDelayed(checker, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, Login.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MainActivity.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_stat_notifaction);
        builder.setContentTitle("👋 حسابیارمن فعال است");
        builder.setContentIntent(pending);
        startForeground(NOTIF_ID, builder.build());

        NotificationHelper_Exit.showNotificationOnce(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checker);
        isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    /**
     * The periodic task: every 30000 ms it looks for a saved token, and once there is one it starts
     * service_notifaction and stops repeating.
     */
    final class TokenCheck implements Runnable {
        private boolean notificationServiceStarted = false;

        @Override
        public void run() {
            runScheduledCheck();
            if (!notificationServiceStarted) {
                handler.postDelayed(this, 30000);
            }
        }

        void runScheduledCheck() {
            String token = getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("token", null);
            if (token != null && !notificationServiceStarted) {
                notificationServiceStarted = true;
                ContextCompat.startForegroundService(MyService.this, new Intent(MyService.this, service_notifaction.class));
            }
        }
    }
}
