/*
 * Runs as a WorkManager task that starts MyService_Rebot whenever that service's static
 * isServiceRunning flag reads false. The flag resets to false whenever the process restarts, so a
 * run after the process was killed starts the service. On Oreo and later it uses
 * startForegroundService, which obliges the service to call startForeground soon after;
 * MyService_Rebot does this in onStartCommand.
 */
package net.talrolor.hesabyarman;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private String TAG = "MyWorker";
    private final Context context;


    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "doWork called for: " + this.getId());
        Log.d(TAG, "Service Running: " + MyService_Rebot.isServiceRunning);

        if (!MyService_Rebot.isServiceRunning) {
            Log.d(TAG, "starting service from doWork");
            Intent myService = new Intent(context, MyService_Rebot.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, myService);
            } else {
                context.startService(myService);
            }
        }

        // Reports success whether or not a start was needed, so WorkManager does not schedule a
        // retry.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped called for: " + this.getId());
    }
}
