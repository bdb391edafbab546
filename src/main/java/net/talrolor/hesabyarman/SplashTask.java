/*
 * Runnable for the splash screen: mode 0 stores the start date and the run flag on a worker
 * thread, and any other mode, posted after 1.5 seconds, opens MainActivity and finishes the
 * splash.
 */
package net.talrolor.hesabyarman;

public final class SplashTask implements Runnable {
    public final splish splash;
    public final int mode;

    public SplashTask(splish splash, int mode) {
        this.mode = mode;
        this.splash = splash;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                splish.invokeSaveStartDate(splash);
                break;
            default:
                splish.invokeOpenMain(splash);
                break;
        }
    }
}
