/*
 * Defers reporting a download failure to the web bridge, keeping the caught exception: mode 0
 * reports it as a report download error and any other mode as a backup download error.
 */
package net.talrolor.hesabyarman;

public final class WebAppErrorTask implements Runnable {
    public final Exception exception;
    public final MainActivity.WebAppInterface bridge;
    public final int mode;

    public WebAppErrorTask(MainActivity.WebAppInterface bridge, Exception exception, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                bridge.showReportDownloadError(exception);
                break;
            default:
                bridge.showBackupDownloadError(exception);
                break;
        }
    }
}
