/*
 * Holds a billing IabResult so it can be delivered later as a Runnable: mode 0 passes it to
 * MainActivity.onIabSetupFinished and every other mode to onPurchaseSetupChecked. The result is
 * stored as given, null included.
 */
package net.talrolor.hesabyarman;

import net.talrolor.hesabyarman.util.IabResult;

public final class MainActivityResultTask implements Runnable {
    public final IabResult result;
    public final MainActivity activity;
    public final int mode;

    public MainActivityResultTask(MainActivity activity, IabResult result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.onIabSetupFinished(result);
                break;
            default:
                activity.onPurchaseSetupChecked(result);
                break;
        }
    }
}
