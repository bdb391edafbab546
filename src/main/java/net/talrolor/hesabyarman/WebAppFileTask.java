/*
 * Defers a file download through the web bridge with its text, activity and target file: mode 0
 * downloads a report and any other mode a backup. The constructor requires a MainActivity but
 * stores it only as an Activity.
 */
package net.talrolor.hesabyarman;

import android.app.Activity;

import java.io.File;

public final class WebAppFileTask implements Runnable {
    public final MainActivity.WebAppInterface bridge;
    public final String text;
    public final Activity activity;
    public final File file;
    public final int mode;

    public WebAppFileTask(MainActivity.WebAppInterface bridge, String text, MainActivity activity, File file, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.text = text;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                bridge.downloadReportFile(text, activity, file);
                break;
            default:
                bridge.downloadBackupFile(text, activity, file);
                break;
        }
    }
}
