/*
 * Starts MyService and MyService_Rebot once the device finishes booting; other broadcasts are
 * ignored.
 */
package net.talrolor.hesabyarman;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class BootReceiver extends BroadcastReceiver {
    splish splishInstance;
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, MyService.class);
            Intent serviceIntent_Rebot = new Intent(context, MyService_Rebot.class);

            // From Android O, these starts go through startForegroundService, which requires each
            // service to promote itself to the foreground soon after starting; older versions use
            // plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, serviceIntent);
                ContextCompat.startForegroundService(context, serviceIntent_Rebot);
            }else {
                context.startService(serviceIntent); // کلاسی که سرویس رو اجرا میکنه
                context.startService(serviceIntent_Rebot);
            }
        }
    }
}
