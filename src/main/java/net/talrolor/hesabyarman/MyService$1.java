package net.talrolor.hesabyarman;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * MyService's periodic task: every 30000 ms it looks for a saved token, and once there is one it
 * starts service_notifaction and stops repeating.
 */
final class MyService$1 implements Runnable {
    final MyService this$0;
    private boolean notificationServiceStarted = false;

    MyService$1(MyService service) {
        this.this$0 = service;
    }

    @Override
    public void run() {
        runScheduledCheck();
        if (!notificationServiceStarted) {
            this.this$0.handler.postDelayed(this, 30000);
        }
    }

    void runScheduledCheck() {
        String token = this.this$0.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("token", null);
        if (token != null && !notificationServiceStarted) {
            notificationServiceStarted = true;
            ContextCompat.startForegroundService(this.this$0, new Intent(this.this$0, service_notifaction.class));
        }
    }
}
