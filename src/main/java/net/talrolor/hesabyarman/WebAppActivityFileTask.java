/*
 * Defers sharing a file through the MainActivity JavaScript bridge: mode 0 shares it as a report
 * and any other mode as a backup. Both use the activity and file fixed at construction, however
 * late the task runs.
 */
package net.talrolor.hesabyarman;

import android.app.Activity;

import java.io.File;

public final class WebAppActivityFileTask implements Runnable {
    public final MainActivity.WebAppInterface bridge;
    public final Activity activity;
    public final File file;
    public final int mode;

    public WebAppActivityFileTask(MainActivity.WebAppInterface bridge, Activity activity, File file, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                bridge.shareReportFile(activity, file);
                break;
            default:
                bridge.shareBackupFile(activity, file);
                break;
        }
    }
}
