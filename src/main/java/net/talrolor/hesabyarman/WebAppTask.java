/*
 * Defers one argument-free web bridge action by mode: 0 reports a failed report fetch, 1 shows the
 * download-failed toast, and any other value exits the app through the bridge.
 */
package net.talrolor.hesabyarman;

public final class WebAppTask implements Runnable {
    public final MainActivity.WebAppInterface bridge;
    public final int mode;

    public WebAppTask(MainActivity.WebAppInterface bridge, int mode) {
        this.mode = mode;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                bridge.showReportFetchError();
                break;
            case 1:
                bridge.showDownloadFailedToast();
                break;
            default:
                bridge.exitHesabYarMan();
                break;
        }
    }
}
