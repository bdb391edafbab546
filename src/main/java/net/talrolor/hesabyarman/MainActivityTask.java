package net.talrolor.hesabyarman;

/**
 * Runs one of twelve MainActivity actions, picked by `mode`. Post it to the main thread, because
 * most of these show a toast or a dialog.
 */
public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity.restartApp(activity);
                break;
            case 1:
                MainActivity.showVerifiedToastOnCheck(activity);
                break;
            case 2:
                MainActivity.showVerifiedToast(activity);
                break;
            case 3:
                MainActivity.showRetrySuccessToast(activity);
                break;
            case 4:
                MainActivity.showVerifiedToastOnPayStory(activity);
                break;
            case 5:
                MainActivity.showResumeConfirmedToast(activity);
                break;
            case 6:
                MainActivity.showStoryConfirmedToast(activity);
                break;
            case 7:
                MainActivity.showPayStoryConfirmedToast(activity);
                break;
            case 8:
                MainActivity.showPurchaseSuccessDialog(activity);
                break;
            case 9:
                MainActivity.restartAfterPurchase(activity);
                break;
            case 10:
                MainActivity.exitWithSound(activity);
                break;
            // Any mode outside 0 to 10 shows the verified toast on start.
            default:
                MainActivity.showVerifiedToastOnStart(activity);
                break;
        }
    }
}
