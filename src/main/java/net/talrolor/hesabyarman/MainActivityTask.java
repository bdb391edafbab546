/*
 * Wraps one of twelve argument-free MainActivity actions as a Runnable so it can be posted or
 * scheduled, chosen by mode: 0 restart, 1 to 7 confirmation toasts, 8 the purchase-success dialog,
 * 9 restart after purchase, 10 exit with sound, and any other value the start-up verified toast.
 */
package net.talrolor.hesabyarman;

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
                activity.restartApp();
                break;
            case 1:
                activity.showVerifiedToastOnCheck();
                break;
            case 2:
                activity.showVerifiedToast();
                break;
            case 3:
                activity.showRetrySuccessToast();
                break;
            case 4:
                activity.showVerifiedToastOnPayStory();
                break;
            case 5:
                activity.showResumeConfirmedToast();
                break;
            case 6:
                activity.showStoryConfirmedToast();
                break;
            case 7:
                activity.showPayStoryConfirmedToast();
                break;
            case 8:
                activity.showPurchaseSuccessDialog();
                break;
            case 9:
                activity.restartAfterPurchase();
                break;
            case 10:
                activity.exitWithSound();
                break;
            // Mode 11 and any unlisted value, negatives included, land here, so a mistyped mode
            // shows the start-up toast and does not fail.
            default:
                activity.showVerifiedToastOnStart();
                break;
        }
    }
}
